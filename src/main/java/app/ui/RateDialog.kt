/*
 * Shows a modal prompt that asks the user to rate the app and reports the choice through one
 * callback as a PromptResponse. RateDialog opens the window and sets how it may be dismissed,
 * while rateDialogContent stacks an image, the title, two icon buttons, a divider and a full-width
 * text button. Every way out calls that same callback: the first icon button sends POSITIVE, the
 * second sends NEGATIVE, and the text button or Back sends NOT_NOW. The dialog does not close
 * itself, so the caller must stop composing RateDialog once the callback runs.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppTextStyles
import com.cyravel.mostPopularRingtonesFree.R

/**
 * Asks the user to rate the app. Back reports NOT_NOW; taps outside the dialog are ignored.
 */
@Composable
fun RateDialog(
    modifier: Modifier = Modifier,
    onRateDialogDismissed: (PromptResponse) -> Unit,
) {
    // Back stays enabled and outside taps are blocked, so Back is the only event that reaches
    // onDismissRequest; the buttons call the callback directly.
    Dialog(
        // Dismissing the dialog counts as "not now"
        onDismissRequest = {
            onRateDialogDismissed(PromptResponse.NOT_NOW)
        },
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = false)
    ) {
        // The caller's modifier is clipped to the dialog shape so the Surface corners match the
        // rounded background that the Column draws inside it.
        Surface(
            modifier = modifier.clip(AppTextStyles.dialogShape),
            color = MaterialTheme.colorScheme.background
        ) {
            rateDialogContent(onRateDialogDismissed)
        }
    }
}

// Image, title, rate / decline buttons, divider and a full-width "not now" button
@Composable
private fun rateDialogContent(
    onRateDialogDismissed: (PromptResponse) -> Unit,
) {
    // The Column fills the same shape with colorScheme.surface, which covers the Surface's
    // background colour wherever the Column reaches.
    Column(
        modifier = Modifier.background(MaterialTheme.colorScheme.surface, AppTextStyles.dialogShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.dialog_top_rate_image),
            contentDescription = "",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(24.dp))

        // The 8 dp padding keeps a wrapped title off the dialog edges, and TextAlign.Center
        // centres each line across the full width.
        Text(
            text = stringResource(R.string.rate_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(32.dp))

        // Buttons row
        // Everything opened for the row is closed right after the second button. The divider and
        // the "not now" button belong to the outer column.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // POSITIVE and NEGATIVE come only from this row, because the dismiss path and the text
            // button both report NOT_NOW.
            IconButton(
                onClick = { onRateDialogDismissed(PromptResponse.POSITIVE) },
                content = RateDialogSingletons.thumbUpLambda
            )
            IconButton(
                onClick = { onRateDialogDismissed(PromptResponse.NEGATIVE) },
                content = RateDialogSingletons.thumbDownLambda
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        // The divider uses onSurface, the same colour as the title and the content colour of the
        // button below it.
        Divider(color = MaterialTheme.colorScheme.onSurface)

        // "Not now" button
        TextButton(
            onClick = { onRateDialogDismissed(PromptResponse.NOT_NOW) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            content = RateDialogSingletons.notNowLambda
        )
    }
}
