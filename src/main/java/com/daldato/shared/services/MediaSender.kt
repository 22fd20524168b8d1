package com.daldato.shared.services

private class MediaSender(
    private val owner: AppCallService,
) : suspend (String, ByteArray) -> Unit {
    override suspend fun invoke(name: String, bytes: ByteArray) {
        // getOrThrow rethrows a failed submission, so callers see the backend's exception.
        owner.backend.submitMedia(name, bytes).getOrThrow()
    }
}
