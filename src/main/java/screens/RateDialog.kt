package screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.UriHandler
import app.ads.AppPrefs
import app.ui.PromptResponse
import app.viewmodel.SharedViewModel

/**
 * The RATE_DIALOG route. Both a thumb up and a thumb down mark the app as rated; a thumb up also
 * opens the app's store listing. Every answer, "not now" included, leaves the dialog.
 */
@Composable
fun RateDialog(uriHandler: UriHandler, sharedViewModel: SharedViewModel) {
    val packageName = LocalContext.current.packageName
    app.ui.RateDialog(
        onRateDialogDismissed = { promptResponse ->
            when (promptResponse) {
                PromptResponse.NEGATIVE -> {
                    AppPrefs.markAppRated()
                }

                PromptResponse.POSITIVE -> {
                    AppPrefs.markAppRated()
                    uriHandler.openUri("https://play.google.com/store/apps/details?id=$packageName")
                }

                PromptResponse.NOT_NOW -> {
                }
            }
            sharedViewModel.navController.popBackStack()
        }
    )
}
