package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyravel.mostPopularRingtonesFree.R

object WidgetDialogSingletons {
    lateinit var lambda1: @Composable RowScope.() -> Unit
        private set
    lateinit var lambda2: @Composable () -> Unit
        private set

    /**
     * Both lambdas are assigned once here on first access, so reading them never hits an
     * uninitialized lateinit and all callers share the same instances.
     */
    init {
        this.lambda1 = {
            Text(
                stringResource(R.string.dialog_ok),
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        lambda2 = {
            WidgetDialog {}
        }
    }
}
