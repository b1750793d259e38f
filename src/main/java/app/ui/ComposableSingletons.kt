/*
 * Holds composable lambdas as fields of one shared object, so each is created once and reused
 * wherever it is passed.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyravel.mostPopularRingtonesFree.R

internal object ComposableSingletons {
    // Empty content.
    val emptyLambda: @Composable () -> Unit = {}

    /**
     * Button row content showing the localized text in upper case, colored with the theme's
     * onPrimary color.
     */
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.continue_to).uppercase(),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    val splashScreenLambda: @Composable () -> Unit = {
        adsLoadingContinueScreen()
    }
}
