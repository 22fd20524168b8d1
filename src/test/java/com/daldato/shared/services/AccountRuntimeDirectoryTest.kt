/*
 * Checks that one install can hold two account profiles with separate secure namespaces and
 * database names, that one account cannot be bound twice, and that a new directory over the same
 * storage reads back the install id, the profiles and the active one.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.domain.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountRuntimeDirectoryTest {
    @Test
    fun twoAccountProfilesShareOneInstallWithSeparateStores() {
        val context = RuntimeEnvironment.getApplication()
        val profiles = AccountRuntimeDirectory(AndroidSecureStorage(context, "profiles"))
        val install = profiles.physicalInstallationId()
        // Binds the first user to the currently active profile, passing "legacy" as the slot.
        val first = profiles.bindActive(UserId("11111111-1111-4111-8111-111111111111"), "a@example.org", "legacy")
        // Creates a new empty profile and makes it the active one.
        val second = profiles.createAndActivate()
        // The same account can't take a second profile.
        assertThrows(IllegalArgumentException::class.java) { profiles.bindActive(first.userId!!, "a@example.org") }
        // Binds the second user to the slot just created.
        profiles.bindActive(UserId("22222222-2222-4222-8222-222222222222"), "b@example.org", second.slot)
        assertNotEquals(first.secureNamespace("services"), second.secureNamespace("services"))
        assertNotEquals(first.databaseName, second.databaseName)
        // Switches back to the first profile before reloading, so the reload must find it active.
        profiles.activate(first.slot)
        // A fresh directory over the same storage reads back both profiles and the active one.
        val reloaded = AccountRuntimeDirectory(AndroidSecureStorage(context, "profiles"))
        assertEquals(install, reloaded.physicalInstallationId())
        assertEquals(first, reloaded.active())
        assertEquals(listOf(first.userId, UserId("22222222-2222-4222-8222-222222222222")), reloaded.profiles().map { it.userId })
    }
}
