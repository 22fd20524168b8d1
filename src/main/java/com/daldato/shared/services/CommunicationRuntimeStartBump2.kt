package com.daldato.shared.services

/**
 * Each call adds one to the counter, so its value always differs from before and watchers of
 * changed see an update.
 */
private class CommunicationRuntimeStartBump2(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}
