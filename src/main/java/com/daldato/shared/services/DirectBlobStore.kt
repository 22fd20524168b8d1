package com.daldato.shared.services

import com.daldato.shared.domain.UserId

// Storage for opaque encrypted blobs shared between an uploader and its readers.
public interface DirectBlobStore { suspend fun put(id: String, uploader: UserId, readers: Set<UserId>, ciphertext: ByteArray); suspend fun get(id: String, reader: UserId): ByteArray }
