package com.daldato.shared.services

import java.security.MessageDigest

/**
 * Merkle accumulator over the op log. Ops are sorted by id; each leaf is a
 * domain-separated SHA-256 over the serialized op, and interior nodes pair
 * adjacent nodes left-to-right, with a lone last node on an odd level paired
 * with itself. A membership proof therefore carries exactly one sibling per
 * level of its path. Pure + deterministic: the same op set yields the same
 * root, independent of insertion order.
 */
object SyncMerkle {

    /**
     * A new digest instance per call keeps this object free of shared mutable state.
     */
    private fun hash(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    /**
     * The leading tag bytes (0x00 for leaves, 0x01 for interior nodes, 0x02 for the empty set)
     * keep those hash inputs distinct.
     */
    private fun leaf(op: DeltaOperation): ByteArray = hash(
        byteArrayOf(0x00) + serviceJson.encodeToString(DeltaOperation.serializer(), op).encodeToByteArray(),
    )

    private fun parent(a: ByteArray, b: ByteArray): ByteArray = hash(byteArrayOf(0x01) + a + b)

    private fun hex(bytes: ByteArray): String =
        bytes.joinToString("") { b -> "%02x".format(b) }

    private fun unhex(value: String): ByteArray {
        // Only lowercase 64-char hex, as hex() produces, is accepted; anything else throws instead
        // of returning false.
        require(value.matches(Regex("[a-f0-9]{64}")))
        return ByteArray(32) { i -> value.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
    }

    /** 64-hex root over the given ops; over the empty set the root is the hash of the empty-set tag. */
    fun root(operations: List<DeltaOperation>): String {
        var level = operations.sortedBy { it.id }.map(::leaf)
        if (level.isEmpty()) return hex(hash(byteArrayOf(0x02)))
        while (level.size > 1) {
            // An odd level pairs its last node with itself, so five leaves give levels of 5, 3, 2
            // and 1 nodes.
            level = level.chunked(2).map { pair -> parent(pair[0], pair.getOrElse(1) { pair[0] }) }
        }
        return hex(level.single())
    }

    /** Membership proof for the op with [id]; throws when absent from [operations]. */
    fun proof(operations: List<DeltaOperation>, id: String): MerkleProof {
        val sorted = operations.sortedBy { it.id }
        val index = sorted.indexOfFirst { it.id == id }
        require(index >= 0)
        var level = sorted.map(::leaf)
        val siblings = mutableListOf<String>()
        var i = index
        while (level.size > 1) {
            val sibling = i xor 1
            // A node with no right neighbour is its own sibling, as in root(); leaf 4 of 5 records
            // itself twice, then node 0.
            siblings += hex(
                if (sibling in level.indices) level[sibling] else level[i],
            )
            i /= 2
            level = level.chunked(2).map { pair -> parent(pair[0], pair.getOrElse(1) { pair[0] }) }
        }
        return MerkleProof(index, sorted.size, siblings)
    }

    /** True when [op] is the leaf [proof] claims under [root]. Proof bounds are checked before any hashing. */
    fun verify(op: DeltaOperation, proof: MerkleProof, root: String): Boolean {
        require(proof.total in 1..10000)
        require(proof.index in 0 until proof.total)
        require(proof.siblings.size <= 14) // ceil(log2(10000)) is 14.
        var level = proof.total
        var i = proof.index
        var current = leaf(op)
        var siblingIndex = 0
        while (level > 1) {
            require(siblingIndex < proof.siblings.size)
            val sibling = unhex(proof.siblings[siblingIndex++])
            current = if (i % 2 == 0) parent(current, sibling) else parent(sibling, current)
            // Rounding up counts the self-paired last node, matching the level sizes root()
            // builds.
            level = (level + 1) / 2
            i /= 2
        }
        // Once the single root is reached, every sibling in the proof must
        // have been consumed exactly.
        require(siblingIndex == proof.siblings.size)
        return MessageDigest.isEqual(current, unhex(root))
    }
}
