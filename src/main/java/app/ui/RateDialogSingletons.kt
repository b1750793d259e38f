/*
 * Keeps composable lambdas as JVM static fields so each is built once. Two draw full-width thumb
 * images from drawables, one shows the localized not-now text, and one renders RateDialog.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyravel.mostPopularRingtonesFree.R

@Suppress("FunctionName")
internal object RateDialogSingletons {
  @JvmField
  val thumbUpLambda: @Composable () -> Unit = {
      val painter =
        painterResource(R.drawable.ic_thumb_up)
      Image(
        painter, "thumb_up", Modifier.fillMaxWidth())
  }

  @JvmField
  val thumbDownLambda: @Composable () -> Unit = {
      val painter =
        painterResource(id = R.drawable.ic_thumb_down)
      Image(
        painter, "thumb_down", Modifier.fillMaxWidth())
  }

  @JvmField
  val notNowLambda: @Composable RowScope.() -> Unit = {
      Text(
          stringResource(id = R.string.not_now)
      )
  }

  @JvmField
  val rateDialogLambda: @Composable () -> Unit = {
      RateDialog(onRateDialogDismissed = { it: PromptResponse ->

      }
      )
  }
}
