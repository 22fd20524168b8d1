/*
 * Keeps an index of one to eight runtime profile slots, one of them active, stored as JSON under a
 * single key in TransactionalSecureStorage. Each public method runs inside storage.exclusive.
 * Within that block it loads and validates the index, then builds a modified copy and saves it.
 * When nothing is stored yet, load creates and saves an index with a random install id and a
 * single "legacy" slot. Binding attaches a user and a verified e-mail to the active slot, and no
 * user may be bound to two slots.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.UserId
import java.util.UUID

class AccountRuntimeDirectory(private val storage: TransactionalSecureStorage) {
    private val key = "release-account-profiles-v1"

    private fun initial(): RuntimeProfileIndex {
        val install = UUID.randomUUID().toString()
        return RuntimeProfileIndex(
            physicalInstall = install,
            activeSlot = "legacy",
            profiles = listOf(AccountRuntimeProfile("legacy")),
        )
    }

    internal fun load(): RuntimeProfileIndex {
        // Saving the first index keeps physicalInstall stable for every later call.
        val bytes = storage.get(key) ?: return initial().also(::save)
        try {
            val index = try {
                // Any decode failure is rethrown as IllegalArgumentException with a generic
                // message.
                serviceJson.decodeFromString<RuntimeProfileIndex>(bytes.decodeToString())
            } catch (e: Exception) {
                throw IllegalArgumentException("Invalid service payload")
            }
            // Reject indexes that are malformed or internally inconsistent.
            require(UUID.fromString(index.physicalInstall).toString() == index.physicalInstall)
            require(index.profiles.size in 1..8)
            require(index.profiles.map { it.slot }.distinct().size == index.profiles.size)
            require(index.activeSlot in index.profiles.map { it.slot })
            // The count of non-null ids equals the distinct count only if no user is bound to more
            // than one slot.
            require(index.profiles.count { it.userId != null } == index.profiles.mapNotNull { it.userId }.distinct().size)
            return index
        } finally {
            // Wipe the plaintext copy once it has been parsed.
            bytes.fill(0)
        }
    }

    internal fun save(index: RuntimeProfileIndex) {
        // The encoded plaintext is zeroed after put, whether put succeeds or throws.
        val bytes = serviceJson.encodeToString(index).encodeToByteArray()
        try {
            storage.put(key, bytes)
        } finally {
            bytes.fill(0)
        }
    }

    fun physicalInstallationId(): String = storage.exclusive { load().physicalInstall }

    fun active(): AccountRuntimeProfile = storage.exclusive {
        val index = load()
        // single throws unless exactly one slot matches; a validated index guarantees that.
        index.profiles.single { it.slot == index.activeSlot }
    }

    fun profiles(): List<AccountRuntimeProfile> = storage.exclusive { load().profiles.toList() }

    fun createAndActivate(): AccountRuntimeProfile = storage.exclusive {
        val index = load()
        // Checked before saving, so the new index still passes load's 1..8 limit.
        require(index.profiles.size < 8)
        // Slot names are the UUID with its hyphens removed, which gives 32 hex characters.
        val profile = AccountRuntimeProfile(UUID.randomUUID().toString().replace("-", ""))
        save(index.copy(activeSlot = profile.slot, profiles = index.profiles + profile))
        profile
    }

    fun activate(slot: String): AccountRuntimeProfile = storage.exclusive {
        val index = load()
        // An unknown slot makes single throw NoSuchElementException, and nothing is saved.
        val profile = index.profiles.single { it.slot == slot }
        save(index.copy(activeSlot = slot))
        profile
    }

    fun bindActive(user: UserId, verifiedEmail: String, expectedSlot: String? = null): AccountRuntimeProfile = storage.exclusive {
        // Basic sanity check on the e-mail before binding it to a profile.
        require(verifiedEmail.length in 3..<255 && verifiedEmail.none(Char::isISOControl))
        val index = load()
        val active = index.profiles.single { it.slot == index.activeSlot }
        // Lets a caller detect that the active slot was switched while authentication was in
        // progress.
        require(expectedSlot == null || active.slot == expectedSlot) {
            "Account profile changed during authentication"
        }
        require(active.userId == null || active.userId == user) {
            "Account profile identity mismatch"
        }
        // Binding the same user to a second slot would make load reject the index.
        require(index.profiles.none { it.slot != active.slot && it.userId == user }) {
            "Account already has a protected profile"
        }
        val bound = active.copy(userId = user, verifiedEmail = verifiedEmail)
        // Only the active entry is replaced; the order of the list is unchanged.
        save(index.copy(profiles = index.profiles.map { if (it.slot == active.slot) bound else it }))
        bound
    }
}
