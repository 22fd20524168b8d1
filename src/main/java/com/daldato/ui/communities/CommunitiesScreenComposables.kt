/*
 * Keeps fixed composable lambdas as values on one object, so each is built once, when the object
 * is initialized, and the same instance is shared wherever it is passed. Most bodies are empty and
 * emit nothing. Two of them show a localized label. Receiver types differ by the slot each lambda
 * fits.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

// Shared, non-capturing composable lambdas used by the communities screen.
internal object CommunitiesScreenComposables {
    /**
     * An empty RowScope body draws nothing, so a slot given it stays blank.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-3`: @Composable RowScope.() -> Unit = { }
    /**
     * A LazyItemScope receiver means it can only be invoked inside a lazy list item.
     */
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = { }
    internal val `lambda-5`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-6`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-7`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = { }
    internal val `lambda-9`: @Composable LazyItemScope.() -> Unit = { }
    internal val `lambda-10`: @Composable LazyItemScope.() -> Unit = { }
    /**
     * Has no receiver, so it fits slots typed as plain composable functions.
     */
    internal val `lambda-11`: @Composable () -> Unit = { }
    internal val `lambda-12`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-13`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-14`: @Composable () -> Unit = { }
    internal val `lambda-15`: @Composable () -> Unit = { }
    /**
     * Emits one Text holding Strings.community_create inside the row.
     */
    internal val `lambda-16`: @Composable RowScope.() -> Unit = {
        Text(Strings.community_create)
    }
    /**
     * Same shape as lambda-16, but with the cancel label.
     */
    internal val `lambda-17`: @Composable RowScope.() -> Unit = {
        Text(Strings.cancel)
    }
    internal val `lambda-18`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-19`: @Composable RowScope.() -> Unit = { }
    internal val `lambda-20`: @Composable RowScope.() -> Unit = { }
}
