/*
 * Draws a half-width, pill-bordered control with a zoom-out icon on the left and a zoom-in icon on
 * the right, split by a thin divider. It calls onZoomOut or onZoomIn when the matching icon is
 * clicked and keeps no state of its own. The divider is centred in the ConstraintLayout, and each
 * icon is placed between a parent edge and that divider, so the icons' positions follow the
 * divider's.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

@Composable
fun ZoomInOut(
    modifier: Modifier = Modifier,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit
) {
    // The caller's modifier comes first, so fillMaxWidth(0.5f) is applied on top of it.
    // RoundedCornerShape(50) is a percentage, which gives fully rounded ends.
    ConstraintLayout(
        modifier = modifier
            .background(color = Color.LightGray)
            .fillMaxWidth(0.5f)
            .border(
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground),
                shape = RoundedCornerShape(50)
            )
    ) {
        val (zoomOutIcon, divider, zoomInIcon) = createRefs()
        Icon(
            modifier = Modifier
                .clickable { onZoomOut() }
                .constrainAs(zoomOutIcon) {
                    // Anchored between the parent start and the divider's start with 12dp on each
                    // side, so the icon sits in the left half, inset by those margins.
                    start.linkTo(parent.start, margin = 12.dp)
                    end.linkTo(divider.start, margin = 12.dp)
                    top.linkTo(parent.top, margin = 4.dp)
                    bottom.linkTo(parent.bottom, margin = 4.dp)
                    // Height stretches to the parent minus the 4dp top and bottom margins, and the
                    // 1:1 ratio then makes the width equal to that height.
                    height = Dimension.fillToConstraints
                    width = Dimension.ratio("1:1")
                },
            imageVector = Icons.Default.ZoomOut,
            contentDescription = "",
            tint = MaterialTheme.colorScheme.onBackground
        )

        // Vertical separator between the two icons
        Divider(
            modifier = Modifier.constrainAs(divider) {
                // Linking both sides to the parent with no margins centres the 1dp divider
                // horizontally, splitting the bar into equal halves for the two icons.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top, margin = 4.dp)
                bottom.linkTo(parent.bottom, margin = 4.dp)
                height = Dimension.fillToConstraints
                width = Dimension.value(1.dp)
            },
            color = MaterialTheme.colorScheme.onBackground
        )

        Icon(
            modifier = Modifier
                .clickable { onZoomIn() }
                .constrainAs(zoomInIcon) {
                    end.linkTo(parent.end, margin = 12.dp)
                    // Mirrors the zoom-out icon: bounded by the divider's end and the parent end,
                    // each with a 12dp margin.
                    start.linkTo(divider.end, margin = 12.dp)
                    top.linkTo(parent.top, margin = 4.dp)
                    bottom.linkTo(parent.bottom, margin = 4.dp)
                    height = Dimension.fillToConstraints
                    width = Dimension.ratio("1:1")
                },
            imageVector = Icons.Default.ZoomIn,
            contentDescription = "",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
}
