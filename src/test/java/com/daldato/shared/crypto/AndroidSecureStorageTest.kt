/*
 * Checks that the Android secure storage keeps sealed values on disk, reads them back from a fresh
 * instance, ties each file to its key, nests exclusive blocks and deletes values by key.
 */
package com.daldato.shared.crypto

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidSecureStorageTest {
    @Test
    fun sealedValuesPersistAndTransactionsNest() {
        val context = RuntimeEnvironment.getApplication()
        val storage = AndroidSecureStorage(context, "test")
        storage.put("token", "secret".toByteArray())
        val file = File(context.noBackupFilesDir, "secure/test/token")
        // ISO_8859_1 maps each byte to one char, so any byte sequence can be searched for the
        // plaintext.
        assertFalse(file.readBytes().toString(Charsets.ISO_8859_1).contains("secret"))
        // A new instance with the same name reads the value written by the first one.
        assertEquals("secret", AndroidSecureStorage(context, "test").get("token")?.decodeToString())
        file.copyTo(File(file.parentFile, "moved"))
        // The copied file holds a valid sealed value, yet reading it under another key must throw;
        // this is how the test shows a value is bound to its key name.
        assertThrows(IllegalStateException::class.java) { storage.get("moved") }
        // exclusive returns the block's value, and put and get still work inside it: the stored
        // byte 1 comes back as 1.
        assertEquals(1, storage.exclusive { storage.put("count", byteArrayOf(1)); storage.get("count")!!.single().toInt() })
        storage.delete("token")
        assertNull(storage.get("token"))
        assertTrue(storage.contains("count"))
    }
}
