package com.daldato.ui.communities

import com.daldato.shared.domain.CommunityClient

/** Default for LocalCommunityClient: no client supplied. */
internal object LocalCommunityClientDefault : () -> CommunityClient? {
    /**
     * Returning null makes every reader handle the missing-client case.
     */
    override fun invoke(): CommunityClient? = null
}
