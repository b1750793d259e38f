/*
 * Holds composable lambdas as JVM static fields, so each lambda object is built once and reused.
 * One picks the button icon for a PanelState. The other draws a fixed MultiFloatingButton.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ringtone.permission.UserAction

@Suppress("FunctionName")
internal object MultiFloatingButtonSingletons {
  @JvmField
  val panelIconLambda: @Composable AnimatedContentScope.(PanelState) -> Unit =
      { state: PanelState ->
        when(state){
          PanelState.Expanded -> {
            Icon(imageVector = Icons.Default.Add,contentDescription = "Expandable Button")
          }
          PanelState.Collapsed -> {
            Icon(imageVector = Icons.Rounded.Close,contentDescription = "Expandable Button",modifier = Modifier)
          }

        }
      }

  @JvmField
  val multiFloatingButtonLambda: @Composable () -> Unit = {
    MultiFloatingButton(
        state = PanelState.Expanded,
        onStateChange = { it: PanelState ->
        },
        items = listOfMiniItems(),
        mainButtonAction = {},
        onMiniFabItemClicked = { it: UserAction ->
        }
    )
  }
}
