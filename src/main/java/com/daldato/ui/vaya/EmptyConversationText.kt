/*
 * Renders a centered, full-width localized message in which every "{name}" placeholder is replaced
 * by the persona's display name.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.EmptyConversationText(persona: VayaPersona) {
    // Horizontal padding is zero and vertical padding is 24dp, so only the space above and below
    // the text is added inside the lazy list.
    Text(
        Strings.vaya_empty_conversation.replace("{name}", persona.displayName),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 24.dp),
    )
}
