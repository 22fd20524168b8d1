/*
 * Pairs a purpose string with raw key bytes, comparing and hashing the bytes by content rather
 * than array identity.
 */
package com.daldato.shared.data.db

data class Identity_keys(
    val purpose: String,
    val key_material: ByteArray
) {
    override fun equals(other: Any?): Boolean =
        this === other || other is Identity_keys && purpose == other.purpose && key_material.contentEquals(other.key_material)

    override fun hashCode(): Int {
        var result = purpose.hashCode()
        result = 31 * result + key_material.contentHashCode()
        return result
    }

    /**
     * Prints every key_material byte via contentToString.
     */
    override fun toString(): String = """
  |Identity_keys [
  |  purpose: $purpose
  |  key_material: ${key_material.contentToString()}
  |]
  """.trimMargin()
}
