/*
 * Keeps one owner's privacy settings, blocks and reports, and decides whether a peer device is let
 * through. User actions pass authorize first. Block changes write the block row and the account
 * contact flag in one transaction so the two stay in step. Preferences are stored as integer
 * codes.
 */
package com.daldato.shared.services

import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId

class PrivacyService(
    private val database: SaatvaDatabase,
    private val owner: UserId,
    private val trust: DeviceTrustService,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private val q get() = database.saatvaDatabaseQueries

    fun preferences(): PrivacyPreferences {
        // Missing row: store the defaults (last seen hidden = 2, read receipts off = 0)
        val row = q.selectPrivacy(owner.value).executeAsOneOrNull()
            ?: run { q.putPrivacy(owner.value, 2, 0); return PrivacyPreferences() }
        // Any last-seen value other than 2 counts as shown, and any nonzero receipts value counts
        // as on; for example, 0 and 1 give both true.
        return PrivacyPreferences(readReceipts = row.read_receipts_enabled != 0L, showPresence = row.last_seen_visibility != 2L)
    }

    // Only the local device may act, and it must be active and belong to owner; require and check
    // throw otherwise.
    private fun authorize(actor: DeviceId) {
        require(actor == trust.localDevice)
        check(trust.requireActive(actor).userId == owner)
    }

    fun set(actor: DeviceId, prefs: PrivacyPreferences) {
        authorize(actor)
        database.transaction {
            q.putPrivacy(owner.value, if (prefs.showPresence) 0 else 2, if (prefs.readReceipts) 1 else 0)
            q.updatePrivacy(if (prefs.showPresence) 0 else 2, if (prefs.readReceipts) 1 else 0, owner.value)
        }
    }

    fun block(actor: DeviceId, target: UserId) {
        authorize(actor)
        require(owner != target)
        database.transaction {
            q.putBlock(owner.value, target.value, now())
            q.setAccountContactBlocked(1, owner.value, target.value)
        }
    }

    fun unblock(actor: DeviceId, target: UserId) {
        authorize(actor)
        database.transaction {
            q.removeBlock(owner.value, target.value)
            q.setAccountContactBlocked(0, owner.value, target.value)
        }
    }

    // The owner never counts as blocked, and a block in either table is enough.
    fun isBlocked(target: UserId): Boolean =
        target != owner && (q.selectBlock(owner.value, target.value).executeAsOne() || q.selectAccountContactBlock(owner.value, target.value).executeAsOne())

    // Applies a block state received by sync, with no actor check; the local device must pass
    // requireSync for owner.
    internal fun projectSynchronizedBlock(target: UserId, blocked: Boolean) {
        require(trust.requireSync(trust.localDevice).userId == owner && target != owner)
        database.transaction {
            if (blocked) q.putBlock(owner.value, target.value, now()) else q.removeBlock(owner.value, target.value)
            q.setAccountContactBlocked(if (blocked) 1 else 0, owner.value, target.value)
        }
    }

    fun report(actor: DeviceId, target: UserId, reason: ReportReason) {
        authorize(actor)
        require(owner != target)
        q.putReport(owner.value, target.value, reason.name, now())
    }

    // A device that trust doesn't know is refused.
    fun allowPeer(peer: DeviceId): Boolean = trust.device(peer)?.let { !isBlocked(it.userId) } ?: false
}
