/*
 * Shows a modal reward prompt whose header image and title are chosen from an integer reward type,
 * then offers an OK button that runs the positive callback and a Cancel button that runs the
 * dismiss callback. The picture and text are resolved first as composable resource lookups, then
 * drawn inside a Dialog that stacks the header, the title and two full-width buttons in one
 * column.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppFonts
import app.theme.AppTextStyles
import app.theme.PrimaryButtonColor
import com.cyravel.mostPopularRingtonesFree.R

/**
 * The caller decides visibility: neither callback removes the dialog, which stays on screen until
 * the caller stops composing this function. The modifier is applied only to the outer Surface.
 */
@Composable
fun rewardDialog(
    modifier: Modifier = Modifier,
    onDialogPositiveButtonClicked: () -> Unit,
    onDismissRequest: () -> Unit,
    rewardType: Int
) {
    // Every branch of the when below, including else, assigns both variables, so the later
    // non-null assertions always find a value.
    var headerIcon: Painter? = null
    var titleText: String? = null

    // Header image and title depend on the reward type; unknown types fall back to the bonus ones
    when(rewardType) {
        // Types 3 and 4 share the same title and differ only in the header drawable. For example,
        // rewardType 4 gives ic_dialog_header_second_app with watch_video_ad.
        3 -> {
            headerIcon = painterResource(id = R.drawable.ic_dialog_header_first_app)
            titleText = stringResource(id = R.string.watch_video_ad)
        }
        4 -> {
            headerIcon = painterResource(id = R.drawable.ic_dialog_header_second_app)
            titleText = stringResource(id = R.string.watch_video_ad)
        }
        // Type 2 produces exactly the same image and title as the else branch.
        2 -> {
            headerIcon = painterResource(id = R.drawable.ic_dialog_header_bonus)
            titleText = stringResource(id = R.string.bonus_watch_video_ad)
        }
        else -> {
            headerIcon = painterResource(id = R.drawable.ic_dialog_header_bonus)
            titleText = stringResource(id = R.string.bonus_watch_video_ad)
        }
    }

    // Because clicks outside are ignored, only the back press and the Cancel button reach
    // onDismissRequest.
    Dialog(
        onDismissRequest = { onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {

        // The Surface clips to the dialog shape, and the Column below paints its background with
        // the same shape, so both layers share the same rounded outline.
        Surface(
            modifier = modifier.clip(AppTextStyles.dialogShape),
            color = MaterialTheme.colorScheme.onSurface,
            shadowElevation = 18.dp
        ) {
            // Content layout
            Column(
                modifier = Modifier
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = AppTextStyles.dialogShape
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With fillMaxWidth and Crop, the header scales to the full dialog width and cuts
                // off any overflow rather than leaving empty bands.
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // Header icon
                    Image(
                        painter = headerIcon!!,
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Title
                TextWithHTMLSupport(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    text = titleText!!,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                // These two spacers together leave 32 dp between the title and the buttons.
                Spacer(modifier = Modifier.height(16.dp))
                Spacer(modifier = Modifier.height(16.dp))

                // Buttons

                // Continue button
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    onClick = onDialogPositiveButtonClicked,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrimaryButtonColor,
                        contentColor = Color.White,
                    ),
                ) {
                    // The positive callback is passed straight to onClick, so tapping OK does not
                    // dismiss the dialog by itself.
                    Text(
                        text = stringResource(R.string.ok),
                        fontSize = AppFonts.B4
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Cancel button
                OutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    onClick = onDismissRequest,
                ) {
                    // Cancel calls the same callback as the back press, so the caller cannot tell
                    // these two exits apart.
                    Text(
                        text = stringResource(R.string.cancel),
                        fontSize = AppFonts.B4
                    )
                }
            }
        }
    }
}
