package com.daldato.shared.services

private class KnownGroupIds(
    private val service: PrivateGroupApplicationService,
) : (LocalServiceState) -> List<String> {
    /**
     * Only groups whose member map contains this device are counted as known.
     */
    override fun invoke(state: LocalServiceState): List<String> =
        state.groupViews.values
            .filter { it.members.containsKey(service.local.deviceId) }
            .map { it.id }
}
