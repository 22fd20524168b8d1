package com.daldato.shared.data

import kotlinx.serialization.Serializable

/**
 * Serialization still writes material; the redacted toString does not change encoded output, so
 * serialized records are as sensitive as the key.
 */
@Serializable
internal data class IdentityRecord(
    val version: Int,
    /** Identifier for the key's role. */
    val purpose: String,
    val generation: Long,
    /**
     * Raw key bytes.
     * Excluded from [toString] to prevent accidental logging.
     */
    val material: ByteArray,
) {
    // All fields are redacted so key material never appears in log output
    override fun toString() = "IdentityRecord(redacted)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdentityRecord) return false
        return version == other.version &&
            purpose == other.purpose &&
            generation == other.generation &&
            material.contentEquals(other.material)
    }

    /**
     * Hashes the bytes' content, not the array reference, so equal key bytes in different arrays
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + purpose.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + material.contentHashCode()
        return result
    }
}
