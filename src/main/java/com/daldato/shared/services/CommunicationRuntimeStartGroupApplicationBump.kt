package com.daldato.shared.services

/**
 * Bumps the counter by one per call, giving observers of changed a value unlike the previous one.
 */
private class CommunicationRuntimeStartGroupApplicationBump(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}
