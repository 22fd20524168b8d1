package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.coroutines.CoroutineScope

private class IceCandidateCollector(
    private val service: GroupWebRtcMediaService,
    private val id: DeviceId,
    private val owner: AppCallService,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching swallows every throwable, cancellation included, so collection just stops
        // silently.
        runCatching {
            service.iceCandidates(id).collect { owner.ice.add(it) }
        }
    }
}
