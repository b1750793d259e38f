/*
 * Draws a pill-shaped time control with a plus button at the start, the given text in the middle
 * and a minus button at the end, all in the primary color. It keeps no time of its own. It only
 * forwards taps, so the caller must count, format and pass the new text back in.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

/**
 * A null text shows "00:00:00"; a null callback makes that button do nothing when tapped.
 */
@Composable
fun TimeIncreaseDecrease(
    modifier: Modifier = Modifier,
    text: String? = "00:00:00",
    onIncrease: (() -> Unit)?,
    onDecrease: (() -> Unit)?
) {
    // RoundedCornerShape(50) means 50 percent corners, so the ends stay semicircular at any
    // height. The control takes 60% of the available width; for example, 300dp available gives a
    // 180dp pill.
    ConstraintLayout(
        modifier = modifier
            .background(Color.Transparent)
            .fillMaxWidth(0.6f)
            .border(
                BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                shape = RoundedCornerShape(50)
            )
    ) {

        // The three references let each child be constrained against the others by name, and the
        // text is placed between the two buttons.
        val (increase, timeText, decrease) = createRefs()

        RoundedButton(
            icon = Icons.Default.Add,
            onClick = { onIncrease?.invoke() },
            modifier = Modifier
                .constrainAs(increase) {
                    // The 4.dp margins on start, top and bottom inset the circle inside the pill's
                    // curved end.
                    start.linkTo(parent.start, 4.dp)
                    top.linkTo(parent.top, 4.dp)
                    bottom.linkTo(parent.bottom, 4.dp)
                    // Height spans the parent's top and bottom minus 4.dp margins, and the 1:1
                    // ratio then matches width to it, so each circle scales with the row height
                    // set by the text.
                    height = Dimension.fillToConstraints
                    width = Dimension.ratio("1:1")
                }
        )

        // The elvis operator covers an explicitly passed null, since the parameter's default only
        // applies when the argument is omitted.
        Text(
            text = text ?: "00:00:00",
            fontSize = getFontSize(),
            fontWeight = FontWeight.W500,
            modifier = Modifier
                .padding(horizontal = 4.dp)
                .constrainAs(timeText) {
                    // Centered in the gap between the two buttons and vertically in the parent;
                    // the 4.dp side padding keeps it off the buttons.
                    start.linkTo(increase.end)
                    end.linkTo(decrease.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
            ,
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center
        )

        // The minus button mirrors the plus button, anchored to the parent's end with the same
        // margins, height fill and 1:1 ratio.
        RoundedButton(
            icon = Icons.Default.Remove,
            onClick = { onDecrease?.invoke() },
            modifier = Modifier
                .constrainAs(decrease) {
                    end.linkTo(parent.end, 4.dp)
                    top.linkTo(parent.top, 4.dp)
                    bottom.linkTo(parent.bottom, 4.dp)
                    height = Dimension.fillToConstraints
                    width = Dimension.ratio("1:1")
                }
        )


    }
}

/**
 * A circular outlined button whose size comes entirely from the caller's modifier. Here the
 * constraint layout sets that size.
 */
@Composable
fun RoundedButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Zero content padding lets the icon use the whole circle. The linear gradient of one color
    // twice gives a solid primary outline, because the border's copy takes a Brush rather than a
    // Color.
    Button(
        modifier = modifier,
        onClick = onClick,
        contentPadding = PaddingValues(),
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        border = ButtonDefaults.outlinedButtonBorder.copy(
            brush = Brush.linearGradient(
                listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
            )
        ),
        shape = CircleShape
    ) {
        // The tint matches the border, so the icon and its ring share the primary color on the
        // transparent container.
        Icon(
            imageVector = icon,
            contentDescription = "",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
