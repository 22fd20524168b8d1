package com.daldato.shared.services

internal class GroupSealer(
    private val service: GroupMessagingService,
    private val snapshot: GroupSnapshot,
    private val id: String,
    private val body: ByteArray,
) : () -> Pair<ByteArray, ByteArray> {
    /**
     * Distribution is built from the snapshot for this device's own id.
     */
    override fun invoke(): Pair<ByteArray, ByteArray> = service.crypto.sealGroupOnce(service.distribution(snapshot, service.crypto.deviceId), id, body)
}
