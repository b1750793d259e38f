/*
 * Holds three composable lambdas, each created once when the object is initialized and then reused
 * by every composition that reads its field. Each lambda tests its changed bits against the
 * composer's skipping state. It then either emits its content between a paired traceEventStart and
 * traceEventEnd, or skips to the end of its group. The first lambda passes values built from
 * j0.d_2, t0_2 and o_2 to q0_2.b. The other two build a placeholder Ringtone and hand it to
 * RingtoneListItem with empty callbacks.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material3.q0_2
import androidx.compose.material3.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlerel.apps.data.Ringtone

internal object RingtoneListItemSingletons {
  /**
   * The key 879791538 given to composableLambdaInstance is the same one passed to traceEventStart
   * below, so both refer to this lambda's group.
   */
  @JvmField
  var iconPreviewLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
    879791538, false
  ) { it: Composer, i: Int ->

      // Skip only when nothing changed and the composer allows skipping
      if ((i and 0x0b != 0x02) || !it.skipping) {
          // The body runs when (i and 0x0b) differs from 0x02 or skipping is off. For example, i =
          // 3 gives 3 and 11 = 3, which differs, so the icon is emitted. i = 2 gives 2, which
          // matches, so a skipping composer takes the else branch.
          if (isTraceInProgress()) {
              traceEventStart(
                  879791538,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$RingtoneListItemKt.lambda-1.<anonymous> (RingtoneListItem.kt:189)"
              )
          }
          var image = j0.d_2.a(
              Icons.Default
          )
          var background =
              t0_2.a.a(
                  it, t0_2.b
              ).l()
          var modifier: Modifier =
              androidx.compose.foundation.layout.o_2.m(
                  Modifier,
                  32.dp
              )
          q0_2.b(
              image,
              null
              ,
              modifier,
              background,
              it,
              432,
              0
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          // Skipping to the group end keeps whatever this lambda emitted on its last full run.
          it.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  @JvmField
  var itemPreviewLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1413089758, false
  ) { it: Composer, i: Int ->

      if ((i and 0x0b != 0x02) || !it.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -1413089758,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$RingtoneListItemKt.lambda-2.<anonymous> (RingtoneListItem.kt:223)"
              )
          }
          // The second to last argument marks the parameters left at their default values
          var ringtone: Ringtone =
              Ringtone(
                  0,
                  "Test ringtone with really really long name",
                  "Test category",
                  0,
                  null,
                  null,
                  null,
                  null,
                  null,
                  false,
                  false,
                  167,
                  0L,
                  null,
                  null,
                  30713,
                  null
              )
          // With mask 30713, bits 0, 3 to 10 and 12 to 14 are set, so only the name, the category
          // and 167 are taken from the call. Every other parameter keeps its default, and all four
          // callbacks ignore their arguments.
          RingtoneListItem(
              ringtone,
              {
                  it: Ringtone ->
              },
              {
                  it: Int ->
              },
              {
                  it: Ringtone ->
              },
              {
                  it: Ringtone ->
              },
              it,
              28088
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          it.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  @JvmField
  var switchedItemPreviewLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -230428097, false
  ) { it: Composer, i: Int ->

      if ((i and 0x0b != 0x02) || !it.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -230428097,
                  i,
                  -1,
                  "com.norlerel.apps.ui.ComposableSingletons\$RingtoneListItemKt.lambda-3.<anonymous> (RingtoneListItem.kt:231)"
              )
          }
          // This differs from the previous preview only in the tenth argument, true, and the mask
          // 30201, which is 30713 minus 512. Clearing bit 9 makes the constructor take that true
          // instead of the parameter's default.
          var ringtone: Ringtone =
              Ringtone(
                  0,
                  "Test ringtone with really really long name",
                  "Test category",
                  0,
                  null,
                  null,
                  null,
                  null,
                  null,
                  true,
                  false,
                  167,
                  0L,
                  null,
                  null,
                  30201,
                  null
              )
          // The callbacks and the changed flags 28088 are the same as in the previous preview, so
          // the two previews differ only in the Ringtone passed.
          RingtoneListItem(
              ringtone,
              {
                  it: Ringtone ->
              },
              {
                  it: Int ->
              },
              {
                  it: Ringtone ->
              },
              {
                  it: Ringtone ->
              },
              it,
              28088
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          it.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  /**
   * Returns whatever iconPreviewLambda holds now; because the field is a public var, that can
   * differ from the instance created at initialization.
   */
  fun getIconPreviewLambda():
          Function2<Composer, Int, Unit>
  {
      return iconPreviewLambda
  }
}
