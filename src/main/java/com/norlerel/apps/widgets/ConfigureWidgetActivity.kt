/*
 * Lets the user pick a ringtone while setting up a home-screen widget, then makes a tap on that
 * widget send a play broadcast for the chosen ringtone. onCreate shows a Compose list fed by
 * WidgetViewModel, sets a cancelled result and reads the widget id from the launching intent.
 * Previews and favorites go through one MediaPlayerViewModel. Picking an item runs
 * onRingtoneClick, which stops the preview, reports success, gives the widget's views a
 * PendingIntent that carries the widget id and the ringtone location, and finishes.
 */
package com.norlerel.apps.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cyravel.mostPopularRingtonesFree.R
import app.ringtone.dao.RingtoneMapper
import app.theme.AppTheme
import app.ui.RingtonesList
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.WidgetViewModel
import app.viewmodel.LocalMediaPlayerViewModel
import com.norlerel.apps.DisposableEffectWithComposableWithPlayer
import com.norlerel.apps.MediaPlayerReceiver
import com.norlerel.apps.data.Ringtone

class ConfigureWidgetActivity : AppCompatActivity() {

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id. It is assigned after
     * setContent, which works because item clicks only arrive once onCreate has returned.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    private var resultIntent: Intent? = null

    private val viewModel: MediaPlayerViewModel by viewModels()

    private fun onRingtoneClick(ringtone: Ringtone) {
        viewModel.stop()

        // Success is reported before the widget is updated, with the same intent that echoes the
        // widget id.
        setResult(RESULT_OK, resultIntent)

        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

        val playIntent = Intent(this, MediaPlayerReceiver::class.java)
        playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)


        val uri = RingtoneMapper.toUri(ringtone)
        Log.d("appdebug", "onRingtoneClick: uri is $uri")
        playIntent.putExtra(
            "extraRingtoneUri",
            if (RingtoneMapper.isAsset(ringtone)) "asset:///${ringtone.locationOriginal}" else uri.toString()
        )

        playIntent.action = "actionPlay"

        // Extras do not count when intents are matched, so the widget id serves as the request
        // code to keep one PendingIntent per widget. With a shared code, FLAG_UPDATE_CURRENT would
        // make widget 5's tap play the ringtone just chosen for widget 7. The two flags are
        // distinct bits, so adding them gives the same value as or-ing them.
        val pendingPlay = PendingIntent.getBroadcast(
            applicationContext,
            appWidgetId,
            playIntent,
            PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE,
        )

        // A fresh RemoteViews of the whole layout; only the click target widgetLayout is
        // configured on it.
        val widgetLayout = RemoteViews(packageName, R.layout.layout_widget)
        widgetLayout.setOnClickPendingIntent(R.id.widgetLayout, pendingPlay)

        appWidgetManager?.updateAppWidget(appWidgetId, widgetLayout)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val context = LocalContext.current

            // This one instance is passed to WidgetViewModel, the disposable effect and the
            // composition local, so previews and favorites share one player.
            val mediaPlayerViewModel: MediaPlayerViewModel = viewModel()
            val widgetViewModel = viewModel<WidgetViewModel>(
                factory = viewModelFactory {
                    addInitializer(WidgetViewModel::class) {
                        WidgetViewModel(
                            mediaPlayerViewModel
                        )
                    }
                }
            )

            DisposableEffectWithComposableWithPlayer(
                viewModel = mediaPlayerViewModel,
                context = context
            )

            CompositionLocalProvider(LocalMediaPlayerViewModel provides mediaPlayerViewModel) {

                AppTheme {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        val ringtones by widgetViewModel.ringtones
                            .collectAsStateWithLifecycle(initialValue = emptyList())
                        RingtonesList(
                            onRingtoneDetailsClick = ::onRingtoneClick,
                            onRingtonePlayPauseClick = { ringtone ->
                                mediaPlayerViewModel.toggleRingtone(ringtone)
                            },
                            onFavoriteClick = { ringtone ->
                                widgetViewModel.changeFavoriteState(ringtone)
                            },
                            allListItems = ringtones,
                            // Never called here: only local ringtones are listed, and a rewarded
                            // ringtone is no longer rewarded once downloaded.
                            onRewardedRingtoneClick = {}
                        )
                    }
                }
            }
        }

        appWidgetId = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // If the activity ends with RESULT_CANCELED, for example on back press, the widget host
        // discards the new widget.
        resultIntent = Intent().also { it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId) }

        // Cancelled until a ringtone is picked
        setResult(RESULT_CANCELED, resultIntent)
    }

}
