package com.daldato.shared.services

/**
 * Adds one on every call, so changed never repeats a value and each call shows up as a new state.
 */
private class CommunicationRuntimeStartBump7(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}
