/*
 * Keeps one shared composable lambda per body, so every caller that reads a field gets the same
 * object on every composition. All fields are built together the first time the object is
 * accessed. Each one wraps a body singleton's INSTANCE with composableLambdaInstance, using an
 * integer key and tracking set to false, and is then cast to the slot type its callers expect.
 * Fields with a RowScope receiver fit slots that lay children out in a row, and the rest fit plain
 * content slots. The object holds no mutable state, so its fields can be read in any order.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.daldato.ui.localization.Strings

// Shared composable lambdas used as content slots by the onboarding screens.
internal object `ComposableSingletons$OnboardingKt` {

    /**
     * The first argument is the key the runtime stores with this lambda's group. The false flag
     * stops this instance from recording the scopes that call it. INSTANCE supplies the body that
     * runs whenever the slot is invoked.
     */
    internal val `lambda_1`: @Composable () -> Unit =
        composableLambdaInstance(-806606239, false, `ComposableSingletons$OnboardingKt$1`.INSTANCE) as @Composable () -> Unit

    /**
     * The cast narrows the general lambda object returned by composableLambdaInstance to a
     * zero-argument composable, so it can be handed straight to a plain content parameter.
     */
    internal val `lambda_2`: @Composable () -> Unit =
        composableLambdaInstance(-1137811563, false, `ComposableSingletons$OnboardingKt$12`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_3`: @Composable () -> Unit =
        composableLambdaInstance(1553151860, false, `ComposableSingletons$OnboardingKt$23`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_4`: @Composable () -> Unit =
        composableLambdaInstance(-941689863, false, `ComposableSingletons$OnboardingKt$27`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_5`: @Composable () -> Unit =
        composableLambdaInstance(1154145688, false, `ComposableSingletons$OnboardingKt$28`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_6`: @Composable () -> Unit =
        composableLambdaInstance(-1999290146, false, `ComposableSingletons$OnboardingKt$29`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_7`: @Composable () -> Unit =
        composableLambdaInstance(-704871299, false, `ComposableSingletons$OnboardingKt$30`.INSTANCE) as @Composable () -> Unit

    /**
     * From here on, some slots take a RowScope receiver, so the body runs with the enclosing row's
     * scope available, for example for RowScope's weight and alignment modifiers.
     */
    internal val `lambda_8`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1915646179, false, `ComposableSingletons$OnboardingKt$31`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_9`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-61452921, false, `ComposableSingletons$OnboardingKt$32`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_10`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1406340871, false, `ComposableSingletons$OnboardingKt$2`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_11`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1413912763, false, `ComposableSingletons$OnboardingKt$3`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_12`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(287170406, false, `ComposableSingletons$OnboardingKt$4`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_13`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1673880919, false, `ComposableSingletons$OnboardingKt$5`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_14`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1103196096, false, `ComposableSingletons$OnboardingKt$6`.INSTANCE) as @Composable RowScope.() -> Unit

    /**
     * Every key passed in this object is distinct from the others, and the runtime relies on that
     * key to tell this lambda's group apart.
     */
    internal val `lambda_18`: @Composable () -> Unit =
        composableLambdaInstance(941977959, false, `ComposableSingletons$OnboardingKt$10`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_19`: @Composable () -> Unit =
        composableLambdaInstance(-2119019282, false, `ComposableSingletons$OnboardingKt$11`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_20`: @Composable () -> Unit =
        composableLambdaInstance(596353838, false, `ComposableSingletons$OnboardingKt$13`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_21`: @Composable () -> Unit =
        composableLambdaInstance(-153354239, false, `ComposableSingletons$OnboardingKt$14`.INSTANCE) as @Composable () -> Unit

    /**
     * Plain and RowScope fields are interleaved. A caller must pick the field whose type matches
     * its parameter, because a RowScope body cannot be passed where a zero-argument content lambda
     * is expected.
     */
    internal val `lambda_22`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1234197306, false, `ComposableSingletons$OnboardingKt$15`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_23`: @Composable () -> Unit =
        composableLambdaInstance(-186319551, false, `ComposableSingletons$OnboardingKt$16`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_24`: @Composable () -> Unit =
        composableLambdaInstance(1359441454, false, `ComposableSingletons$OnboardingKt$17`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_25`: @Composable () -> Unit =
        composableLambdaInstance(998981743, false, `ComposableSingletons$OnboardingKt$18`.INSTANCE) as @Composable () -> Unit

    /**
     * Same pattern as the other RowScope fields: a fixed key, tracking off, and a singleton body
     * that runs inside the row's scope.
     */
    internal val `lambda_26`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-913299302, false, `ComposableSingletons$OnboardingKt$19`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_27`: @Composable () -> Unit =
        composableLambdaInstance(-295489420, false, `ComposableSingletons$OnboardingKt$20`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_28`: @Composable () -> Unit =
        composableLambdaInstance(917071825, false, `ComposableSingletons$OnboardingKt$21`.INSTANCE) as @Composable () -> Unit

    /**
     * This is the last field with a RowScope receiver. The fields after it return to plain
     * zero-argument content slots.
     */
    internal val `lambda_29`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1968491004, false, `ComposableSingletons$OnboardingKt$22`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val `lambda_30`: @Composable () -> Unit =
        composableLambdaInstance(-1397711046, false, `ComposableSingletons$OnboardingKt$24`.INSTANCE) as @Composable () -> Unit

    internal val `lambda_31`: @Composable () -> Unit =
        composableLambdaInstance(-542303337, false, `ComposableSingletons$OnboardingKt$25`.INSTANCE) as @Composable () -> Unit

    /**
     * Like every other field, this one is created once with the object and never reassigned, so
     * repeated reads during recomposition return the identical instance.
     */
    internal val `lambda_32`: @Composable () -> Unit =
        composableLambdaInstance(27968469, false, `ComposableSingletons$OnboardingKt$26`.INSTANCE) as @Composable () -> Unit
}
