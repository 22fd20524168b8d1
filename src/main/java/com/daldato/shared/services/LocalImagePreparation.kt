/*
 * Abstracts preparing a local image file under a policy, suspending and returning success or
 * failure as a Result.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.PreparedImage
import java.io.File

interface LocalImagePreparation {
    suspend fun prepare(file: File, policy: ImagePreparationPolicy): Result<PreparedImage>
}
