package com.daldato.shared.crypto

/**
 * Secure storage that can run a block with exclusive access via [exclusive].
 */
interface TransactionalSecureStorage : SecureStorage {
    /**
     * Runs block with exclusive storage access and returns its result.
     */
    fun <T> exclusive(block: () -> T): T
}
