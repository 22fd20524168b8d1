/*
 * Checks that a payment of 100 with both confirmations given still fails, and that the reason
 * depends on the payee: UNAVAILABLE for the first payee and INVALID_INPUT for the second.
 */
package com.daldato.shared.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentServiceTest {
    @Test
    fun paymentNeedsAProvisionedProvider() = runBlocking {
        val payments = TestInstall().services.payments()
        // Returns the failure of the initiation; the cast throws if it succeeded.
        fun failure(payee: String) = runBlocking {
            (payments.initiate(PaymentRequest(100, payee), confirmed = true, deviceConfirmed = true).exceptionOrNull() as ApplicationServiceException).failure
        }
        // Only the payee the blanked pattern admits gets as far as the missing provider.
        assertEquals(listOf(ApplicationFailure.UNAVAILABLE, ApplicationFailure.INVALID_INPUT), listOf(failure(""), failure("shop@bank")))
    }
}
