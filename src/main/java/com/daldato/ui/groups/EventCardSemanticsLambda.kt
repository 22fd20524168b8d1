package com.daldato.ui.groups

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Empty semantics block used by EventCard.
private object EventCardSemanticsLambda : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Does nothing with the receiver, so no semantics properties are added.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) = Unit
}
