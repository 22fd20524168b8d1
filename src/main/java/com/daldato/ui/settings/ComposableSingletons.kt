/*
 * Holds thirty-two composable lambda objects for the settings screen. Each is built once, when the
 * object is first touched, and then shared by every caller instead of being recreated on each
 * composition. Each field passes the INSTANCE of a separate body class to
 * composableLambdaInstance, along with a fixed integer key and tracked set to false. The result is
 * then cast to the plain function type that callers invoke. All fields are val, so nothing changes
 * after initialisation; the only order the code needs is that each body class's INSTANCE exists
 * when its field is built.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the settings UI, created once with fixed keys.
object `ComposableSingletons$SettingsKt` {
  /**
   * The first argument is the group key, and every key in this object is different. Reusing
   * another field's value would let composition confuse two bodies as one group. Passing false
   * means the lambda does not track its own updates, which fits a block that is never replaced
   * after it is created.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1176070151, false, `ComposableSingletons$SettingsKt$1`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * The body suffix does not follow the field number: lambda_2 wraps $12 while lambda_10 wraps $2.
   * Find a body by the class named in the call, not by counting fields.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1807651676, false, `ComposableSingletons$SettingsKt$12`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * A Function3 with a LazyItemScope receiver is invoked as lambda_3(scope, composer, 0): the
   * scope comes first, then the Composer, then the change-flag Int. The cast fixes this argument
   * order for every caller.
   */
  internal val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      197896851, false, `ComposableSingletons$SettingsKt$23`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      633653706, false, `ComposableSingletons$SettingsKt$27`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1406506116, false, `ComposableSingletons$SettingsKt$28`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1148168327, false, `ComposableSingletons$SettingsKt$29`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_7: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1093289449, false, `ComposableSingletons$SettingsKt$30`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  /**
   * This field takes a RowScope receiver instead of LazyItemScope, so it can only be handed to a
   * slot that supplies a row scope.
   */
  internal val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      826605754, false, `ComposableSingletons$SettingsKt$31`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_9: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1743640718, false, `ComposableSingletons$SettingsKt$32`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  /**
   * From lambda_10 to lambda_19 the bodies run $2 to $11 in order. That run is broken only by the
   * earlier use of $12 at lambda_2.
   */
  internal val lambda_10: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1065935306, false, `ComposableSingletons$SettingsKt$2`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_11: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      425508556, false, `ComposableSingletons$SettingsKt$3`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_12: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1910899828, false, `ComposableSingletons$SettingsKt$4`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1376851452, false, `ComposableSingletons$SettingsKt$5`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  /**
   * The type returns to Function2, which takes no receiver. It is invoked as lambda_14(composer,
   * 0), so passing it where a scoped Function3 is expected will not type-check.
   */
  internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1134473763, false, `ComposableSingletons$SettingsKt$6`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -111833152, false, `ComposableSingletons$SettingsKt$7`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_16: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1178501375, false, `ComposableSingletons$SettingsKt$8`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_17: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -600346791, false, `ComposableSingletons$SettingsKt$9`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_18: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1717422262, false, `ComposableSingletons$SettingsKt$10`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(
      121299841, false, `ComposableSingletons$SettingsKt$11`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * $13 follows $11 here because $12 was already taken by lambda_2.
   */
  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1198606077, false, `ComposableSingletons$SettingsKt$13`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_21: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -336246241, false, `ComposableSingletons$SettingsKt$14`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_22: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1340777086, false, `ComposableSingletons$SettingsKt$15`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -949117568, false, `ComposableSingletons$SettingsKt$16`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1804382596, false, `ComposableSingletons$SettingsKt$17`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1371356433, false, `ComposableSingletons$SettingsKt$18`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * This is the second and last RowScope field, alongside lambda_8.
   */
  internal val lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -556055336, false, `ComposableSingletons$SettingsKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_27: Function2<Composer, Int, Unit> = composableLambdaInstance(
      652957181, false, `ComposableSingletons$SettingsKt$20`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1240403456, false, `ComposableSingletons$SettingsKt$21`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -439867903, false, `ComposableSingletons$SettingsKt$22`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * $23 is skipped because lambda_3 uses it, and $27 to $32 went earlier to lambda_4 through
   * lambda_9.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(
      774870747, false, `ComposableSingletons$SettingsKt$24`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -290436322, false, `ComposableSingletons$SettingsKt$25`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * A field added after this one needs a body class and a key that none of the thirty-two fields
   * above already use.
   */
  internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -291580005, false, `ComposableSingletons$SettingsKt$26`.INSTANCE) as Function2<Composer, Int, Unit>
}
