/*
 * An empty semantics block that makes no change to its receiver.
 */
package com.daldato.ui.calling

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object VideoTileSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {}
}
