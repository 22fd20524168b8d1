package com.daldato.ui.communities

import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.domain.CommunityClient

/** Default for LocalCommunityClient: no client supplied. */
internal object LocalCommunityClientDefault : () -> CommunityClient? {
    /**
     * Returning null makes every reader handle the missing-client case.
     */
    override fun invoke(): CommunityClient? = null
}

/** Provides the community client; null without a release runtime. */
val LocalCommunityClient = staticCompositionLocalOf(LocalCommunityClientDefault)
