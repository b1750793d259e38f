/*
 * Builds the body of a guide dialog: a gradient header with a title, guide text with the app name
 * inserted, and a full-width button that calls onDismissRequest. Text comes from string resources.
 * Colors come from the current MaterialTheme, the shape from AppTextStyles and the header fill
 * from HeaderBrush. The button content is not defined here. It is handed to
 * WidgetDialogSingletons.okButtonLambda, which receives the button's scope.
 */
package app.ui

import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTextStyles
import app.theme.HeaderBrush
import com.cyravel.mostPopularRingtonesFree.R

@Composable
fun WidgetDialog(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
) {
    val backgroundColor = MaterialTheme.colorScheme.background
    // Clipping the caller's modifier keeps the header gradient and the background inside the
    // dialog shape.
    Surface(
        modifier = modifier.clip(AppTextStyles.dialogShape),
        color = backgroundColor,
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header bar with the guide title
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(HeaderBrush),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.widget_title_guide),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            // The guide string takes the app name as its format argument, and Gravity.START aligns
            // it to the start edge.
            TextWithHTMLSupport(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                text = stringResource(
                    R.string.widget_text_guide,
                    stringResource(R.string.app_name)
                ),
                color = MaterialTheme.colorScheme.onSurface,
                gravity = Gravity.START
            )

            // A tap only forwards to onDismissRequest, so hiding the dialog is up to the caller.
            // The border gradient runs between two identical surface colors, which gives a solid
            // surface-colored outline.
            Button(
                onClick = {
                    onDismissRequest()
                },
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.tertiary),
                border = ButtonDefaults.outlinedButtonBorder.copy(
                    brush = Brush.linearGradient(
                        listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface)
                    )
                )
            ) {
                // this is the button's RowScope, passed explicitly so the shared lambda can place
                // its content inside the button row.
                WidgetDialogSingletons.okButtonLambda(this)
            }

            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
