/*
 * Handles widget play-button broadcasts by playing or stopping a ringtone and swapping the
 * widget's play and stop images. onReceive stores the context, widget id and ringtone URI from the
 * extras, then dispatches on the action: actionPlay toggles playback, while actionPlayTimer stops
 * anything playing and starts the URI carried by the intent. The AudioPlayer lives in the
 * companion object, so one player is shared by every receiver instance. AppPrefs records which
 * ringtone URI the widgets last started, and togglePlayback compares it to decide between stopping
 * and switching tracks.
 */
package com.norlerel.apps

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import app.ads.AppPrefs
import com.cyravel.mostPopularRingtonesFree.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norlerel.apps.widgets.RingtoneWidgetProvider
import app.ringtone.permission.AudioPlayer

class MediaPlayerReceiver : BroadcastReceiver() {
    /**
     * Assigned at the start of onReceive; every helper that builds RemoteViews or attaches the
     * listener depends on it being set first.
     */
    lateinit var context: Context
    /**
     * Stays 0 when the intent has no extras; otherwise it comes from the extras, with
     * INVALID_APPWIDGET_ID when the key is absent.
     */
    private var widgetId: Int = 0
    /**
     * Null only when the broadcast carried no extras.
     */
    private var ringtoneUri: String? = null
    companion object {
        /**
         * Shared across receiver instances, which Android creates per broadcast, so a later tap
         * can stop audio started by an earlier one.
         */
        private var player: AudioPlayer = AudioPlayer()
    }

    /**
     * The listener captures this receiver, so its state callbacks update the icon of this
     * receiver's widgetId.
     */
    private fun attachPlayerListener() {
        player.attach(context,
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_BUFFERING -")
                        }

                        Player.STATE_READY -> {
                            Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_READY -")
                        }

                        // On natural end the widget flips back to the play image, and the player
                        // is stopped and set not to play when ready.
                        Player.STATE_ENDED -> {
                            showPlayIcon()
                            stopPlayer()
                            stopPlayback()
                            Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_ENDED -")
                        }

                        Player.STATE_IDLE -> {
                            Log.d("appdebug - MediaPlayerReceiver", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE      -")
                        }

                        else -> Log.d("appdebug - MediaPlayerReceiver", "UNKNOWN_STATE -")
                    }
                }

                // Only HTTP data source failures are recorded: a bad response code is wrapped with
                // its code and message, and other HTTP errors report their underlying cause if
                // they have one. The play image is restored for every error.
                override fun onPlayerError(error: PlaybackException) {
                    (error.cause as? HttpDataSource.HttpDataSourceException)?.run {
                        if (this is HttpDataSource.InvalidResponseCodeException) {
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.recordException(Exception("Response code: ${this.responseCode}  message: ${this.message}"))
                        } else {
                            this.cause?.let {
                                FirebaseCrashlytics.getInstance().recordException(it)
                            }
                        }
                    }
                    showPlayIcon()
                }
            })
    }

    /**
     * A prepared player is stopped before the new uri is loaded.
     */
    private fun playLocalTrack(uri: Uri) {
        attachPlayerListener()

        Log.d("appdebug - MediaPlayerReceiver", "playLocalTrack()")
        if (player.isPrepared()) {
            player.stop()
        }

        player.load(uri)
    }

    private fun togglePlayback() {
        // Example: widget 5 started uri X, so AppPrefs holds X; tapping widget 5 again matches and
        // stops it, while tapping widget 7 with uri Y resets every widget to play, shows stop on
        // 7, plays Y and stores Y.
        if (player.isPrepared()) {
            val playingRingtone = AppPrefs.getPlayingWidgetRingtone()
            if (playingRingtone != null && playingRingtone == ringtoneUri) {
                showPlayIcon()
                stopPlayer()
                stopPlayback()
            } else {
                try {
                    setAllWidgetsPlayIcon()
                    showStopIcon()
                    attachPlayerListener()
                    val uri = Uri.parse(ringtoneUri)
                    playLocalTrack(uri)
                    AppPrefs.setPlayingWidgetRingtone(ringtoneUri)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        } else {
            // With no prepared player there is nothing to stop, so this branch only starts
            // playback, and only when a URI was received.
            if (ringtoneUri != null) {
                showStopIcon()
                val uri = Uri.parse(ringtoneUri)
                playLocalTrack(uri)
                AppPrefs.setPlayingWidgetRingtone(ringtoneUri)
            }
        }
    }

    private fun stopPlayback() {
        if (player.isPrepared()) {
            player.stop()
        }
        // Clears play-when-ready whether or not the player was prepared.
        player.setPlayWhenReady(false);

    }

    private fun setAllWidgetsPlayIcon() {
        Log.d("appdebug - MediaPlayerReceiver", "Set all widgets to play image")

        // partiallyUpdateAppWidget merges this RemoteViews, which sets only the button image, into
        // the widget's views, so the click intent set by ConfigureWidgetActivity stays.
        val views = RemoteViews(
            context.packageName,
            R.layout.layout_widget,
        )

        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play)

        val thisWidget = ComponentName(context, RingtoneWidgetProvider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The ids of every instance of the provider.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views)
    }

    /**
     * Unlike setAllWidgetsPlayIcon, only the widget from the current broadcast is updated.
     */
    private fun showPlayIcon() {
        Log.d("appdebug - MediaPlayerReceiver", "Set play image for widget ID $widgetId")

        val views = RemoteViews(
            context.packageName,
            R.layout.layout_widget,
        )

        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play)

        val appWidgetManager = AppWidgetManager.getInstance(context)


        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    private fun showStopIcon() {
        Log.d("appdebug - MediaPlayerReceiver", "Set stop image for widget ID $widgetId")

        val views = RemoteViews(
            context.packageName,
            R.layout.layout_widget,
        )

        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_stop)

        val appWidgetManager = AppWidgetManager.getInstance(context)

        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    private fun stopPlayer() {
        player.stop()
    }

    override fun onReceive(context: Context, intent: Intent?) {

        Log.d("appdebug - MediaPlayerReceiver", "onReceive")

        this.context = context

        intent?.extras?.let {
            // Taken from the extras, so each broadcast targets the widget that sent it.
            widgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ringtoneUri = it.getString("extraRingtoneUri", "")

            Log.d("appdebug - MediaPlayerReceiver",
                "onReceive: widgetID $widgetId" + ", ringtone uri ${ringtoneUri}")
        }

        Log.d("appdebug - MediaPlayerReceiver", "widget ID is: $widgetId")

        if (intent?.action == "actionPlay") {

            togglePlayback()
        } else if (intent?.action == "actionPlayTimer") {

            // actionPlayTimer always restarts: any playing track is stopped, and the URI is read
            // from the intent directly; unlike actionPlay it changes neither the widget icons nor
            // AppPrefs.
            if (player.isPrepared()) {
                stopPlayer()
                stopPlayback()
            }

            attachPlayerListener()

            val ringtoneUriStr = intent?.getStringExtra("extraRingtoneUri")
            // Nothing plays when the extra is missing.
            ringtoneUriStr?.let { Uri.parse(it) }?.let { uri ->

                playLocalTrack(uri)
            }
        }
    }


}
