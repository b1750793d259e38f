/*
 * Keeps small pieces of app state in the application's default SharedPreferences: rating-prompt
 * flags, a count of returns to the main screen, the selected ringtone as Gson JSON, and a widget
 * ringtone string. Each getter falls back to false, 0 or null when its key is absent, and each
 * setter writes through apply().
 */
package app.ads

import android.content.SharedPreferences
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.data.Ringtone
import androidx.preference.PreferenceManager
import com.google.gson.Gson

object AppPrefs {
    /**
     * Opened on first use, so BaseApplication.getInstance() must already return the application by
     * then.
     */
    private val prefsLazy: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()) }
    private val prefs get() = prefsLazy

    fun isRateShowed(): Boolean {
        return prefs.getBoolean("isRateShowed", false)
    }

    fun markRateShowed() {
         prefs.edit().putBoolean("isRateShowed", true).apply()
    }

    fun clearRateShowed() {
        prefs.edit().putBoolean("isRateShowed", false).apply()
    }

    fun isAppRated(): Boolean {
        return prefs.getBoolean("isAppRated", false)
    }

    fun markAppRated() {
        prefs.edit().putBoolean("isAppRated", true).apply()
    }

    fun getBackToMainCount(): Int {
        return prefs.getInt("noOfGetBackToMainActivity", 0)
    }

    fun incrementBackToMainCount() {
        // An absent key reads as 0, so the first call stores 1; AdFetcher shows an interstitial
        // only when this count is even.
        val current = getBackToMainCount()
        prefs.edit().putInt("noOfGetBackToMainActivity", current + 1).apply()
    }

    fun resetBackToMainCount() {
        prefs.edit().putInt("noOfGetBackToMainActivity", 0).apply()
    }

    fun getSelectedRingtone(): Ringtone? {
        val gson: Gson = Gson()
        val strSelectedRingtone: String? = prefs.getString("selected_ringtone_new", null)
        // A missing string skips Gson and yields null.
        val selectedRingtone = strSelectedRingtone?.let { gson.fromJson(it, Ringtone::class.java) }
        return selectedRingtone
    }

    fun setSelectedRingtone(selected: Ringtone?) {
        val gson = Gson()
        val strSelectedRingtone: String = gson.toJson(selected)
        prefs.edit()
            .putString("selected_ringtone_new", strSelectedRingtone)
            .apply()
    }

    fun getPlayingWidgetRingtone(): String? {
        return prefs.getString("prefPlayingWidgetRingtone", null)
    }

    fun setPlayingWidgetRingtone(prefPlayingWidgetRingtone: String?) {
        prefs.edit()
            ?.putString("prefPlayingWidgetRingtone", prefPlayingWidgetRingtone)
            ?.apply()
    }



}
