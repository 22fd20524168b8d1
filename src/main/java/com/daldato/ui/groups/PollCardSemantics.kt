/*
 * A single stateless instance, usable wherever a SemanticsPropertyReceiver block is required.
 */
package com.daldato.ui.groups

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

private object PollCardSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // No semantics properties are set.
    }
}
