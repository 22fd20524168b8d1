package com.daldato.shared.services

/**
 * Platform delivery boundary for one-time codes.
 */
interface OtpDeliveryGateway {
    /**
     * Reports delivery failure as a failed Result; success carries no value.
     */
    suspend fun send(request: OtpDeliveryRequest): Result<Unit>
}
