/*
 * Shows an HTML string in an Android TextView embedded in Compose. The text is parsed once per
 * string value, and the update callback sets it into the view. The factory sets colors, gravity
 * and size only when it creates the view; later runs refresh only the text.
 */
package app.ui

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.TextView
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import app.theme.AppColors

/** Shows HTML text in a [TextView] with clickable links. */
@Composable
fun TextWithHTMLSupport(
    modifier: Modifier = Modifier,
    text: String,
    color: androidx.compose.ui.graphics.Color = MaterialTheme.colors.onSurface,
    fontSize: TextUnit = 14.sp,
    gravity: Int = Gravity.CENTER
) {
    // Keyed on text, so the HTML is parsed again only when the string changes.
    val spanned = remember(text) {
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    AndroidView(modifier = modifier, factory = { context ->
        TextView(context).apply {
            movementMethod = LinkMovementMethod.getInstance()
            // Splits the packed ARGB int into four 8-bit channels, e.g. 0xFF336699 gives alpha
            // 255, red 0x33, green 0x66, blue 0x99.
            setTextColor(
                Color.argb(
                    color.toArgb() shr 24 and 0xff,
                    color.toArgb() shr 16 and 0xff,
                    color.toArgb() shr 8 and 0xff,
                    color.toArgb() and 0xff
                )
            )
            setLinkTextColor(
                Color.argb(
                    AppColors.error.toArgb() shr 24 and 0xff,
                    AppColors.error.toArgb() shr 16 and 0xff,
                    AppColors.error.toArgb() shr 8 and 0xff,
                    AppColors.error.toArgb() and 0xff
                )
            )

            this.gravity = gravity
            // TextView reads this raw number as scaled pixels.
            textSize = fontSize.value
        }
    }, update = { textView -> textView.text = spanned })
}
