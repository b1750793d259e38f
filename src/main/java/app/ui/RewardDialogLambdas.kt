/*
 * Keeps ready-made composable lambdas in one object. Two are button bodies that each show a string
 * resource as text. The third calls rewardDialog with empty lambdas for both callbacks, so a click
 * or dismiss from it does nothing here.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyravel.mostPopularRingtonesFree.R

internal object RewardDialogLambdas {

    internal val yesButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.yes))

    }

    /**
     * The text color is set to onSurface on purpose. yesButtonContent sets no color, so its text
     * takes the content color that the enclosing button provides.
     */
    internal val notNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.not_now),
                color = MaterialTheme.colorScheme.onSurface)

    }

    /**
     * Shows RewardDialog with rewardType fixed at 2.
     */
    internal val dialogContent: @Composable () -> Unit = {
        rewardDialog(onDialogPositiveButtonClicked = {

        }, onDismissRequest =  {

        }, rewardType = 2)
    }
}
