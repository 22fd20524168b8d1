package com.daldato.shared.crypto

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Common file-per-key storage. Each operation holds a per-directory process lock and,
 * at the outermost level, an OS file lock on the directory's `.lock` file.
 */
abstract class ProtectedFileStorage(private val directory: File) : TransactionalSecureStorage {
    protected abstract fun protect(key:String, value:ByteArray): ByteArray
    protected abstract fun unprotect(key:String, value:ByteArray): ByteArray
    protected abstract fun commit(file: File, ciphertext: ByteArray)

    protected open fun read(file: File): ByteArray = file.inputStream().use(::readBounded)

    init { if (!directory.isDirectory && !directory.mkdirs()) throw IllegalStateException("Secure storage unavailable") }
    /**
     * Keyed by canonical path, so all instances on one directory share a lock; it must follow
     * init, which creates the directory.
     */
    private val processLock = locks.computeIfAbsent(directory.canonicalPath) { ReentrantLock() }

    // Nested calls on the same thread already hold the file lock, so they run the block directly.
    // Every directory's lock is taken under one process-wide lock, so two stores nested in
    // opposite orders on two threads cannot each wait for the other's.
    override fun <T> exclusive(block: () -> T): T { ordered.withLock { processLock.withLock { if (processLock.holdCount > 1) return block(); return RandomAccessFile(File(directory, ".lock"), "rw").use { it.channel.lock().use { block() } } } } }

    /**
     * Keys allow no dots or separators, so they cannot name ".lock", ".bak" or ".new" files or
     * leave the directory.
     */
    private fun file(key: String): File { require(key.matches(Regex("[a-zA-Z0-9_-]{1,80}"))) { "Invalid storage identifier" }; return File(directory, key) }
    override fun get(key: String): ByteArray? = exclusive {
        val f = file(key); val backup = File(f.path + ".bak")
        if (!f.exists() && !backup.exists()) return@exclusive null
        // An empty file fails the size check; any read or unprotect failure becomes one generic
        // error.
        try { val c = read(f); check(c.size in 1..MAX_BLOB); unprotect(key, c) } catch (_: Exception) { throw IllegalStateException("Secure storage unavailable or corrupt") }
    }
    override fun put(key: String, value: ByteArray) = exclusive {
        // Leaves 1024 bytes below MAX_BLOB for protection overhead: at most 8,387,584 plaintext
        // bytes.
        if (value.size > MAX_BLOB - 1024) throw IllegalArgumentException("Secure storage limit")
        val f = file(key)
        try { commit(f, protect(key, value)) } catch (_: Exception) { throw IllegalStateException("Secure storage write failed") }
    }
    override fun delete(key: String) = exclusive {
        val f = file(key); listOf(f, File(f.path + ".bak"), File(f.path + ".new")).forEach { if (it.exists() && !it.delete()) throw IllegalStateException("Secure storage deletion failed") }
    }
    /**
     * Decrypts fully and zeroes the copy; a corrupt entry throws rather than returning false.
     */
    override fun contains(key: String): Boolean = get(key)?.let { it.fill(0); true } ?: false
    /**
     * A failed delete throws with earlier files already removed.
     */
    override fun clear() { exclusive { directory.listFiles()?.filter { it.isFile && it.name != ".lock" }?.forEach { check(it.delete()) } } }

    companion object {
        const val MAX_BLOB = 8_388_608
        private val locks = ConcurrentHashMap<String, ReentrantLock>()
        private val ordered = ReentrantLock()
        internal fun readBounded(input: InputStream): ByteArray { val out = ByteArrayOutputStream(); val b = ByteArray(8192); while (true) { val n = input.read(b); if (n < 0) break; if (out.size() + n > MAX_BLOB) throw IllegalStateException("Secure storage limit"); out.write(b, 0, n) }; return out.toByteArray() }
    }
}
