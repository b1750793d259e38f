/*
 * Draws a wide clickable list row whose height is set by a fixed ratio to its width. An optional
 * vector image is pinned to the right edge behind the content. On top sit a row with an icon, the
 * text and a trailing icon button, above a thin line that fades at both ends. Both the whole box
 * and the trailing button call the same onClick.
 */
package app.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import app.theme.AppColors

/**
 * imageRes has no default, so callers must pass it, even as null; null draws no background image.
 * icon and text take no caller modifiers, so their sizes and spacing are fixed here.
 */
@Composable
fun SpecialListItem(icon: ImageVector,
                    text: String,
                    @DrawableRes imageRes: Int?,
                    onClick: ()->Unit) {
    // aspectRatio gives the height from the width: a row 360dp wide is about 360 / 4.852 ≈ 74.2dp
    // tall.
    Box(modifier = Modifier
            .background(AppColors.lightScheme)
            .fillMaxWidth()
            .aspectRatio(4.852f)
            .clickable { onClick() }
    ) {

        // It is declared before the Column, so it is drawn underneath the row content. It fills
        // the box height and is anchored to the right edge.
        imageRes?.let {
            Image(ImageVector.vectorResource(it),"",
                    modifier = Modifier.fillMaxHeight().align(Alignment.CenterEnd))
        }

        Column(modifier = Modifier.fillMaxSize()) {

            // weight(1f) gives the Row all the height left after the 1dp divider, which keeps the
            // divider on the bottom edge.
            Row(modifier = Modifier.fillMaxSize().weight(1f),
                    verticalAlignment = Alignment.CenterVertically) {

                Spacer(modifier = Modifier.width(8.dp))

                Icon(
                        imageVector = icon,
                        tint = MaterialTheme.colorScheme.onPrimary,
                        contentDescription = null,
                        modifier = Modifier.size(50.dp)
                )

                Spacer(modifier = Modifier.width(16.dp))

                // weight(1f) lets the text take the width left after 8 + 50 + 16dp on the left and
                // the 54dp button on the right. This keeps the button at the right end however
                // long the text is.
                Text(
                        text = text,
                        color = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.weight(1f)
                )

                // It has its own click handling, so taps inside its 54dp area reach onClick
                // through the button rather than through the box's clickable.
                IconButton(
                        onClick = onClick,
                        modifier = Modifier.size(54.dp),
                        content = SpecialListItemLambdas.iconLambda
                )
            }

            // The line color is Transparent, so only the background gradient shows: transparent at
            // both ends and solid white in the middle. With end at Offset.Infinite the gradient
            // runs from the strip's top-left to its bottom-right corner. Across a 1dp strip that
            // reads as a horizontal fade.
            Divider(
                    modifier = Modifier
                            .background(Brush.linearGradient(
                                    0.0f to Color
                                            .White
                                            .copy(alpha = 0.0f),
                                    0.5f to Color
                                            .White,
                                    1.0f to Color
                                            .White
                                            .copy(alpha = 0.0f),
                                    start = Offset.Zero,
                                    end = Offset.Infinite
                            ))
                            .fillMaxWidth(),
                    thickness = 1.dp,
                    color = Color.Transparent)
        }
    }
}
