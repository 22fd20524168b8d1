package com.daldato.ui.communities

/** Default for LocalCommunityChoices: no choices supplied. */
internal object LocalCommunityChoicesDefault : () -> CommunityChoices? {
    /**
     * Returning null makes every reader handle the no-choices case.
     */
    override fun invoke(): CommunityChoices? = null
}
