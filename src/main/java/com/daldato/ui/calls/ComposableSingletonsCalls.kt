/*
 * Holds fixed Compose content blocks for the calls UI. They cover icons, section headers for
 * recent, incoming, outgoing and missed calls, a message label with an icon, and a full-width card
 * with the no-resources text. No block takes parameters; each reads only shared strings, colours
 * and sizes, so its output does not depend on the caller. Receiver types differ: some are plain
 * composables, others run inside a lazy list item or a row. A caller must use the field whose
 * receiver matches its own scope.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.ui.components.SectionHeader
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.SaatvaColors
import com.daldato.ui.theme.SaatvaRadius

/**
 * The fields are internal, so only this module reads them; because they are vals in an object,
 * each one keeps the same lambda instance for the object's whole lifetime.
 */
object `ComposableSingletons$CallsKt` {
    /**
     * Its content is the same as lambda_4, so either one can be passed where a parameterless
     * composable is expected.
     */
    internal val lambda_1: @Composable () -> Unit = { SaatvaIcon(AppIcon.More, null) }
    internal val lambda_2: @Composable () -> Unit = {
            SectionHeader(label = Strings.recent_calls)
         }
    /**
     * The icon is fixed at 18.dp with a 6.dp gap before the label; lambda_6 repeats this layout
     * with a RowScope receiver.
     */
    internal val lambda_3: @Composable () -> Unit = { SaatvaIcon(AppIcon.Chats, null, size = 18.dp)
        Spacer(modifier = Modifier.width(6.dp)); Text(text = Strings.message) }
    internal val lambda_4: @Composable () -> Unit = { SaatvaIcon(AppIcon.More, null) }
    internal val lambda_5: @Composable LazyItemScope.() -> Unit = {
            SectionHeader(label = Strings.recent_calls)
         }
    internal val lambda_6: @Composable RowScope.() -> Unit = { SaatvaIcon(AppIcon.Chats, null, size = 18.dp)
        Spacer(modifier = Modifier.width(6.dp)); Text(text = Strings.message) }
    internal val lambda_7: @Composable LazyItemScope.() -> Unit = {
                SectionHeader(label = Strings.incoming)
         }
    /**
     * The surface fills the width and uses the card radius; lambda_10 and lambda_12 build the same
     * card, the last one with a RowScope receiver.
     */
    internal val lambda_8: @Composable LazyItemScope.() -> Unit = { Surface(shape = RoundedCornerShape(SaatvaRadius.card), color = SaatvaColors.surface, modifier = Modifier.fillMaxWidth()) {
                        Text(text = Strings.no_resources_available, style = MaterialTheme.typography.bodySmall, color = SaatvaColors.textSecondary, modifier = Modifier.padding(14.dp))
                    }
         }
    internal val lambda_9: @Composable LazyItemScope.() -> Unit = {
                SectionHeader(label = Strings.outgoing)
         }
    internal val lambda_10: @Composable LazyItemScope.() -> Unit = { Surface(shape = RoundedCornerShape(SaatvaRadius.card), color = SaatvaColors.surface, modifier = Modifier.fillMaxWidth()) {
                        Text(text = Strings.no_resources_available, style = MaterialTheme.typography.bodySmall, color = SaatvaColors.textSecondary, modifier = Modifier.padding(14.dp))
                    }
         }
    internal val lambda_11: @Composable RowScope.() -> Unit = {
                SectionHeader(label = Strings.missed_calls)
         }
    internal val lambda_12: @Composable RowScope.() -> Unit = { Surface(shape = RoundedCornerShape(SaatvaRadius.card), color = SaatvaColors.surface, modifier = Modifier.fillMaxWidth()) {
                        Text(text = Strings.no_resources_available, style = MaterialTheme.typography.bodySmall, color = SaatvaColors.textSecondary, modifier = Modifier.padding(14.dp))
                    }
         }
}
