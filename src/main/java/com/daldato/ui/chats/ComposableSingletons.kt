/*
 * Holds composable lambdas as values of a single object, so each one is created once and the same
 * instance is reused wherever it is referenced.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.vaya.MeAvatar
import com.daldato.ui.vaya.VayaAvatar
import com.daldato.ui.vaya.VayaSession

// Shared composable lambdas for the chats list: avatars, entry icons and the row divider.
internal object `ComposableSingletons$ChatsListKt` {

    /**
     * Reads the persona's display name when the lambda composes, not when the object is created,
     * so the avatar follows the current session persona.
     */
    internal val lambda_1: @Composable (() -> Unit) = {
        VayaAvatar(VayaSession.persona.displayName, 52.dp)
    }

    /**
     * Uses the same 52 dp size as lambda_1, so the two avatars match.
     */
    internal val lambda_2: @Composable (() -> Unit) = {
        MeAvatar(size = 52.dp)
    }

    internal val lambda_3: @Composable (() -> Unit) = {
        SaatvaIcon(icon = AppIcon.Group, contentDescription = null)
    }

    /**
     * Passes the stored lambda_3 as the slot content instead of a new lambda.
     */
    internal val lambda_4: @Composable (() -> Unit) = {
        EntryIconSlot(icon = lambda_3)
    }

    /**
     * Its LazyItemScope receiver limits it to use as a lazy list item.
     */
    internal val lambda_5: @Composable (LazyItemScope.() -> Unit) = {
        HorizontalDivider()
    }

    internal val lambda_6: @Composable (() -> Unit) = {
        SaatvaIcon(icon = AppIcon.ChevronEnd, contentDescription = null)
    }

}
