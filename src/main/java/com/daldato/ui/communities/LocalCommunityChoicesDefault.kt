package com.daldato.ui.communities

import androidx.compose.runtime.staticCompositionLocalOf

/** Default for LocalCommunityChoices: no choices supplied. */
internal object LocalCommunityChoicesDefault : () -> CommunityChoices? {
    /**
     * Returning null makes every reader handle the no-choices case.
     */
    override fun invoke(): CommunityChoices? = null
}

/** Provides the candidates a community can take in; null without a release runtime. */
val LocalCommunityChoices = staticCompositionLocalOf(LocalCommunityChoicesDefault)
