/*
 * Draws an expandable floating action menu: a column of mini buttons, shown only while expanded,
 * sits above a row holding a text label and a round main button. The expanded or collapsed state
 * is not kept here. The caller passes it in as `state` and gets a requested change through
 * `onStateChange`, so nothing moves until the caller feeds that value back. `enabled` gates every
 * click that reaches the caller's callbacks. `listOfMiniItems` supplies the default six actions
 * that `MiniFab` draws.
 */
package app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ripple
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ringtone.permission.UserAction
import app.ui.PanelState.Collapsed
import app.ui.PanelState.Expanded
import com.cyravel.mostPopularRingtonesFree.R

@Composable
fun MultiFloatingButton(
    modifier: Modifier = Modifier,
    onStateChange: (PanelState) -> Unit,
    items: List<ActionItem>,
    state: PanelState,
    mainButtonAction: () -> Unit,
    onMiniFabItemClicked: (UserAction) -> Unit,
    enabled: Boolean = true,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.End,
    ) {
        // The mini buttons fade in and grow vertically only in `Expanded`, and shrink away on
        // collapse.
        AnimatedVisibility(
            visible = state == Expanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
            label = "Mini fab column animation"
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.End
            ) {
                // Items stack top to bottom in list order. The `UserAction` that `MiniFab` passes
                // back is ignored in favour of `item.userAction`. `enabled` is checked here
                // because `MiniFab` has no enabled flag of its own.
                items.forEach { item ->
                    MiniFab(
                        item,
                        onMiniFabItemClick = {
                            if (enabled) onMiniFabItemClicked(item.userAction)
                        }
                    )
                }
            }
        }

        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label appears only while expanded. Tapping it runs `mainButtonAction` directly
            // without requesting a state change, whereas the main button also collapses the menu.
            AnimatedVisibility(
                visible = state == Expanded,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
                label = "FAB text animation"
            ) {
                Text(
                    modifier = Modifier.clickable {
                        if (enabled) mainButtonAction()
                    },
                    text = stringResource(R.string.set_as_ringtone),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }

            Spacer(Modifier.size(16.dp))
            // `CornerSize(50)` is 50 percent of the size, which turns the 56dp button into a
            // circle.
            FloatingActionButton(
                modifier = Modifier.size(56.dp),
                containerColor = Color.White,
                shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
                onClick = {
                    if (enabled) {
                        // From `Expanded`, a tap first runs `mainButtonAction` and then requests
                        // `Collapsed`. From `Collapsed`, a tap only requests `Expanded` and runs
                        // no action.
                        val newState = if (state == Expanded) {
                            mainButtonAction()
                            Collapsed
                        } else {
                            Expanded
                        }
                        onStateChange(newState)
                    }
                }) {
                // Swaps the icon with an animation whenever `state` changes. The icon is rotated 0
                // degrees when expanded and 45 degrees when collapsed.
                AnimatedContent(targetState = state, label = "") { targetState ->
                    MainButtonIcon(
                        Modifier.rotate(if (targetState == Expanded) 0f else 45f),
                        targetState == Expanded
                    )
                }
            }
        }
    }
}

/**
 * The main button's icon: Add while expanded, the rounded Close while collapsed, drawn with the
 * caller's modifier (the rotation of the current state).
 */
@Composable
fun MainButtonIcon(modifier: Modifier, expanded: Boolean) {
    Icon(
        imageVector = if (expanded) Icons.Default.Add else Icons.Rounded.Close,
        contentDescription = "Expandable Button",
        modifier = modifier
    )
}

/**
 * One action row: an optional label, then a 56dp box with a 40dp drawn circle holding the item's
 * icon. The row and the circle both have click handlers that call the same callback with
 * `item.userAction`. A tap on the circle shows its own unbounded primary-coloured ripple of 20dp
 * radius, and a tap elsewhere in the row hits the row's handler.
 */
@Composable
fun MiniFab(
    item: ActionItem,
    showLabel: Boolean = true,
    onMiniFabItemClick: (UserAction) -> Unit,
) {
    val circleColor = MaterialTheme.colorScheme.surface
    val shadowColor = Color.Black.copy(alpha = 0.5f)
    // The painter is remembered across recompositions and is rebuilt when `item.icon` changes.
    val painter = rememberVectorPainter(image = item.icon)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End,
        modifier = Modifier.clickable { onMiniFabItemClick(item.userAction) }
    ) {
        // With `showLabel` false, both the text and its 16dp gap are left out, so only the circle
        // remains.
        if (showLabel) {
            Text(
                modifier = Modifier,
                text = item.label,
                color = Color.White,
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.size(16.dp))
        }

        Box(
            modifier = Modifier.size(56.dp)
        ) {
            Canvas(
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = ripple(
                            bounded = false,
                            radius = 20.dp,
                            color = MaterialTheme.colorScheme.primary
                        ),
                        onClick = { onMiniFabItemClick(item.userAction) }
                    )
            ) {
                // shadow circle slightly offset behind the main circle
                drawCircle(
                    color = shadowColor,
                    radius = 40f,
                    center = Offset(center.x + 2f, center.y + 2f)
                )
                // The radius of 40f is in pixels, not dp. At density 2 the circle is 80px across
                // and fills the 80px canvas, while at density 3 it covers about two thirds of the
                // 120px canvas. The shadow drawn before it is the same size, shifted 2px right and
                // down, so only its lower right edge shows.
                drawCircle(
                    color = circleColor,
                    radius = 40f
                )
                // Centres the icon drawn at 90 percent of its intrinsic size. For a 72px-wide icon
                // the drawn size is 64.8px, so the origin is 32.4px left of and above the centre.
                // Width is used for both offsets, so the result is centred only for square icons.
                translate(
                    left = center.x - painter.intrinsicSize.width * 0.9f / 2,
                    top = center.y - painter.intrinsicSize.width * 0.9f / 2
                ) {
                    with(painter) {
                        draw(intrinsicSize * 0.9f)
                    }
                }
            }
        }
    }
}

/**
 * Builds the six default actions in a fixed order, from edit down to contact ringtone. It reads
 * string resources, so it can only be called from composition.
 */
@Composable
fun listOfMiniItems(): List<ActionItem> {
    return listOf(
        ActionItem(
            icon = Icons.Filled.Edit,
            label = stringResource(R.string.edit_ringtone),
            userAction = UserAction.EDIT_RINGTONE
        ),
        ActionItem(
            icon = Icons.Filled.Widgets,
            label = stringResource(R.string.set_as_widget),
            userAction = UserAction.WIDGET
        ),
        ActionItem(
            icon = Icons.Filled.Timer,
            label = stringResource(R.string.set_timer),
            userAction = UserAction.TIMER
        ),
        ActionItem(
            icon = Icons.Filled.Alarm,
            label = stringResource(R.string.set_as_alarm),
            userAction = UserAction.ALARM
        ),
        ActionItem(
            icon = Icons.Filled.Notifications,
            label = stringResource(R.string.set_as_notification),
            userAction = UserAction.NOTIFICATION
        ),
        ActionItem(
            icon = Icons.Filled.PeopleAlt,
            label = stringResource(R.string.set_as_contact_ringtone),
            userAction = UserAction.CONTACT
        )
    )
}
