/*
 * Keeps signed group snapshots in TransactionalSecureStorage under two keys, one for the latest
 * snapshot and one per revision. publish checks a proposed snapshot against the current latest one
 * for shape, revision succession, signer authority and unchanged identity keys. It then verifies
 * the signature with the signer's stored key and writes both keys. get and atRevision decode
 * through useDecoded, which zeroes the read buffer, and withRevision runs an action only if the
 * latest revision equals the expected one.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.ParticipantRole
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey

public class ProtectedGroupDirectory(private val storage: TransactionalSecureStorage) : GroupDirectory {
  override fun <T> withRevision(id: String, revision: Long, action: () -> T): T = storage.exclusive {
    require(get(id)?.revision == revision) { "Membership changed" }
    action()
  }

  override fun get(id: String): GroupSnapshot? = storage.exclusive {
    require(UUID.fromString(id).toString() == id)
    storage.get("group-$id")?.useDecoded<GroupSnapshot>()
  }

  override fun atRevision(id: String, revision: Long): GroupSnapshot? = storage.exclusive {
    require(UUID.fromString(id).toString() == id && revision >= 1)
    storage.get("group-$id-rev-$revision")?.useDecoded<GroupSnapshot>() ?: get(id)?.takeIf { it.revision == revision }
  }

  override fun publish(snapshot: GroupSnapshot) = storage.exclusive {
    require(snapshot.title.isNotBlank() && snapshot.title.length <= 120 && snapshot.title.none(Char::isISOControl))
    // A closed snapshot must list no members and an open one 1 to 64, and identities must be keyed
    // by exactly the member devices.
    require(snapshot.members.size in (if (snapshot.closed) 0..0 else 1..64) && snapshot.identities.keys == snapshot.members.keys)
    val current = get(snapshot.id)
    if (current == null) {
      require(snapshot.revision == 1L && snapshot.owner == snapshot.signer && snapshot.members[snapshot.owner] == ParticipantRole.ADMIN)
    } else {
      require(!current.closed && snapshot.revision == current.revision + 1 && snapshot.epoch != current.epoch)
      // Keeping the owner without closing passes this check; changing the owner or closing needs
      // the current owner, or a device mapped to the owner's account.
      require((snapshot.owner == current.owner && !snapshot.closed) || snapshot.signer == current.owner || (current.accounts[current.owner] != null && current.accounts[snapshot.signer] == current.accounts[current.owner]))
      val account = current.accounts[snapshot.signer]
      // Self-removal means the members equal the current set minus the signer's device, or minus
      // every device of its account, with title and mappings unchanged; it lets non-admins leave.
      val authorizedSelfRemoval = snapshot.members == current.members.filterNot { if (account == null) it.key == snapshot.signer else current.accounts[it.key] == account } &&
        snapshot.title == current.title &&
        snapshot.accounts.all { (device, mapped) -> current.accounts[device] == mapped } &&
        snapshot.members.keys.all { snapshot.accounts[it] == current.accounts[it] }
      require(current.members[snapshot.signer] == ParticipantRole.ADMIN || authorizedSelfRemoval)
      require(snapshot.closed || snapshot.members[snapshot.owner] == ParticipantRole.ADMIN)
      require(current.identities.all { (device, identity) -> snapshot.identities[device]?.let { MessageDigest.isEqual(identity, it) } ?: true })
    }
    // For an existing group the signer key comes from the current identities, so a snapshot cannot
    // supply the key that verifies it.
    val signerIdentity = (current?.identities ?: snapshot.identities)[snapshot.signer] ?: checkNotNull(null) { "Unknown signer" }
    require(IdentityKey(signerIdentity).publicKey.verifySignature(serviceJson.encodeToString(snapshot.copy(signature = byteArrayOf())).encodeToByteArray(), snapshot.signature))
    val bytes = serviceJson.encodeToString(snapshot).encodeToByteArray()
    try {
      // The per-revision key is written first, and the bytes are zeroed even if a write fails.
      storage.put("group-${snapshot.id}-rev-${snapshot.revision}", bytes)
      storage.put("group-${snapshot.id}", bytes)
    } finally { bytes.fill(0) }
    Unit
  }
}

// Decodes the stored bytes, then wipes them; any decoding failure becomes one
// IllegalArgumentException without its cause.
private inline fun <reified T> ByteArray.useDecoded(): T = try {
  serviceJson.decodeFromString<T>(decodeToString())
} catch (e: Exception) {
  throw IllegalArgumentException("Invalid service payload")
} finally {
  fill(0)
}
