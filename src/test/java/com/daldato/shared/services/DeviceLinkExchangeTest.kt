/*
 * Drives the device-link handshake over a test relay between an account's primary install and a
 * second install of the same user. The primary invites, the second declines, is invited again,
 * accepts and shows a code, and the primary confirms with that code. Both exchanges read the same
 * fixed device list, built once from the two installs. The test ends by checking each side's trust
 * store.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.DeviceStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceLinkExchangeTest {
    @Test
    fun secondDeviceIsInvitedDeclinedThenAcceptedAndConfirmedByCode() = runBlocking {
        val relay = testRelay()
        val primary = TestInstall()
        val second = TestInstall(primary.user, manageDevices = false)
        // The account's devices as the backend lists them.
        val devices = listOf(primary, second).map {
            // The last argument marks only the primary; both start as ACTIVE, so a VERIFIED status
            // at the end can only come from the link itself.
            AuthorizedAccountDevice(it.user, it.device, it.services.crypto.identityPublicKey(), DeviceStatus.ACTIVE, it === primary)
        }
        val links = listOf(primary, second).map { install ->
            val transport = relay.connect(install.device.value)
            install.services.messaging(transport).publishPreKey().getOrThrow()
            DeviceLinkExchange(install.services.linking(transport), install.services.trust, install.services.crypto, transport, { devices })
        }
        val (atPrimary, atSecond) = links
        // The second device is the only candidate; the primary does not offer itself.
        assertEquals(listOf(second.device), atPrimary.candidates().getOrThrow().map { it.deviceId })
        atPrimary.invite(second.device).getOrThrow()
        atSecond.receive().getOrThrow()
        assertEquals(primary.device, atSecond.incoming()?.primary)
        // Declining clears the pending invitation, so a fresh invite and receive are needed before
        // accepting.
        atSecond.decline()
        assertNull(atSecond.incoming())
        atPrimary.invite(second.device).getOrThrow()
        atSecond.receive().getOrThrow()
        atSecond.accept().getOrThrow()
        val code = checkNotNull(atSecond.approvedCode())
        atPrimary.receive().getOrThrow()
        assertEquals(listOf(second.device), atPrimary.awaitingCode())
        // The wrong guess always differs from the real code: "000001" when the code is "000000",
        // otherwise "000000". It must come back as a false result, not a failure.
        assertFalse(atPrimary.confirm(second.device, if (code == "000000") "000001" else "000000").getOrThrow())
        assertTrue(atPrimary.confirm(second.device, code).getOrThrow())
        assertTrue(atSecond.receive().getOrThrow().linked)
        // Each side now holds the other: the new device verified, the primary as the registry's.
        assertEquals(DeviceStatus.VERIFIED, primary.services.trust.device(second.device)?.status)
        assertEquals(DeviceStatus.ACTIVE, second.services.trust.device(primary.device)?.status)
        // Once the link is done, the second device no longer holds a code to show.
        assertNull(atSecond.approvedCode())
    }
}
