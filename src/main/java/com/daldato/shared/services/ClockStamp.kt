package com.daldato.shared.services

import kotlin.math.max

internal class ClockStamp(private val service: GroupMessagingService) : (LocalServiceState) -> Long {
    override fun invoke(state: LocalServiceState): Long {
        // Clock 5 and now 3 gives 6; addExact throws on overflow.
        state.clock = Math.addExact(max(state.clock, service.now()), 1)
        return state.clock
    }
}
