/*
 * Keeps each composable body used by the chat detail screen as one shared instance, built once
 * when the object loads, so callers reuse the same lambda object across recompositions. Each field
 * wraps the INSTANCE of a numbered companion class in composableLambdaInstance and exposes it
 * through @JvmField as a plain field with no getter.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ChatDetailKt` {
  @JvmField
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -76137764, false, `ComposableSingletons$ChatDetailKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1671779323, false, `ComposableSingletons$ChatDetailKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1121720047, false, `ComposableSingletons$ChatDetailKt$6`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1039952655, false, `ComposableSingletons$ChatDetailKt$7`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_5: Function3<RowScope, Composer, Int, Unit>
 =
      composableLambdaInstance(748636271, false, `ComposableSingletons$ChatDetailKt$8`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  internal val lambda_6: Function3<RowScope, Composer, Int, Unit>
 =
      composableLambdaInstance(1667891361, false, `ComposableSingletons$ChatDetailKt$9`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1928043536, false, `ComposableSingletons$ChatDetailKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1721412103, false, `ComposableSingletons$ChatDetailKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2078185999, false, `ComposableSingletons$ChatDetailKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2081784982, false, `ComposableSingletons$ChatDetailKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1191038322, false, `ComposableSingletons$ChatDetailKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1637907377, false, `ComposableSingletons$ChatDetailKt$4`.INSTANCE) as Function2<Composer, Int, Unit>
}
