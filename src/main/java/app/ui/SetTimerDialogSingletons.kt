/*
 * Holds three composable lambdas created once at object initialization: two button contents that
 * receive a RowScope, and a third that composes SetTimerDialog with empty callbacks. Each button
 * lambda fetches a String for R.string.cancel or R.string.set through v1.i_2.a, reads a value from
 * t0_2, and passes both to h0.l_2.a. Every lambda checks its changed bits, then either runs its
 * body between paired trace calls or skips to its group end. The two getters hand out the button
 * lambdas.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.cyravel.mostPopularRingtonesFree.R

internal object SetTimerDialogSingletons {
  /**
   * Unlike timerDialogLambda below, this lambda receives a RowScope first and tests its changed
   * bits with 0x51 rather than 0x0b.
   */
  @JvmField
  var cancelButtonLambda: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1438361832, false
  ) { scope: RowScope, it: Composer, i: Int ->

      // Skip only when nothing changed and the composer allows skipping
      if ((i and 0x51 != 0x10) || !it.skipping) {
          // For example, i = 0x10 gives 0x10 and 0x51 = 0x10, so a skipping composer skips. i =
          // 0x11 gives 0x11, which differs, so the text is composed again.
          if (isTraceInProgress()) {
              traceEventStart(
                  -1438361832,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$SetTimerDialogKt.lambda-1.<anonymous> (SetTimerDialog.kt:116)"
              )
          }
          var stringResource: String =
              v1.i_2.a(
                  R.string.cancel,
                  it,
                  6
              )
          var onSurface =
              t0_2.a.a(
                  it,
                  t0_2.b
              ).v()
          // Apart from the string and the value read from t0_2, every argument before the composer
          // is a zero, false or null, the same as in setButtonLambda.
          h0.l_2.a(
              stringResource,
              null
              ,
              onSurface,

              0L,
              null
              ,
              null
              ,
              null
              ,

              0L,
              null
              ,
              null
              ,

              0L,
              0,

              false,
              0,
              0,
              null
              ,
              null
              ,

              it,
              0,
              0,
              131066
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          it.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * This is identical to cancelButtonLambda except for its key 1048354687 and the R.string.set
   * resource.
   */
  @JvmField
  var setButtonLambda: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1048354687, false
  ) { scope: RowScope, it: Composer, i: Int ->

      if ((i and 0x51 != 0x10) || !it.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -1048354687,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$SetTimerDialogKt.lambda-2.<anonymous> (SetTimerDialog.kt:126)"
              )
          }
          var stringResource: String =
              v1.i_2.a(
                  R.string.set,
                  it,
                  6
              )
          var onSurface =
              t0_2.a.a(
                  it,
                  t0_2.b
              ).v()
          h0.l_2.a(
              stringResource,
              null
              ,
              onSurface,

              0L,
              null
              ,
              null
              ,
              null
              ,

              0L,
              null
              ,
              null
              ,

              0L,
              0,

              false,
              0,
              0,
              null
              ,
              null
              ,

              it,
              0,
              0,
              131066
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          it.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Composes SetTimerDialog with the bare Modifier, a callback that ignores its Int, and a
   * callback that does nothing.
   */
  @JvmField
  var timerDialogLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1050768221, false
  ) { it: Composer, i: Int ->

      if ((i and 0x0b != 0x02) || !it.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(
                  1050768221,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$SetTimerDialogKt.lambda-3.<anonymous> (SetTimerDialog.kt:141)"
              )
          }
          SetTimerDialog(
              Modifier,
              {
                  it: Int ->
              },
              { ->
              }
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          it.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  /**
   * Both getters return the current field value, which may differ from the initial instance
   * because the fields are public vars.
   */
  fun getCancelButtonLambda():
          Function3<RowScope, Composer, Int, Unit>
  {
      return cancelButtonLambda
  }

  fun getSetButtonLambda():
          Function3<RowScope, Composer, Int, Unit>
  {
      return setButtonLambda
  }
}
