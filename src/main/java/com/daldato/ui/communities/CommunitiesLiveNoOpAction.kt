package com.daldato.ui.communities

/**
 * A shared do-nothing callback for places that need an action but have none.
 */
private object CommunitiesLiveNoOpAction : () -> Unit {
    override fun invoke() {}
}
