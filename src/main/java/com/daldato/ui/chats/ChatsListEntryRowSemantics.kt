/*
 * Function object used as a semantics block, so callers pass it directly instead of writing a
 * lambda.
 */
package com.daldato.ui.chats

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object ChatsListEntryRowSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // With the Button role, screen readers announce the node as a button.
        semantics.role = Role.Button
    }
}
