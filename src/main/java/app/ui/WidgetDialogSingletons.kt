package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyravel.mostPopularRingtonesFree.R

/**
 * Both lambdas are assigned once in init, on first access to the object, so every reader gets the
 * same instances.
 */
object WidgetDialogSingletons {
    /**
     * The private setter leaves init as the only writer, and init runs before any read.
     */
    lateinit var okButtonLambda: @Composable RowScope.() -> Unit
        private set
    lateinit var widgetDialogLambda: @Composable () -> Unit
        private set

    init {
        okButtonLambda = {
            Text(
                stringResource(R.string.dialog_ok),
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        // Passes an empty trailing lambda, so that WidgetDialog parameter does nothing.
        widgetDialogLambda = {
            WidgetDialog {}
        }
    }
}
