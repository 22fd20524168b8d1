package com.daldato.shared.services

import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.communities.StandInAccount
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Backup through the runtime's client, as the settings' backup panel uses it. */
@RunWith(RobolectricTestRunner::class)
class BackupClientTest {
    private fun failure(result: Result<*>) = (result.exceptionOrNull() as BackupException).failure

    @Test
    fun aConfirmedCodeBacksUpRestoresAndTurnsOff() = runBlocking {
        val backups = StandInAccount(standIn).runtime.backups
        val code = backups.generateCode().getOrThrow()
        assertEquals(BackupFailure.WRONG_CODE, failure(backups.confirm(code.reversed())))
        backups.confirm(code).getOrThrow()
        val made = backups.backUpNow().getOrThrow()
        assertEquals(made, backups.status().getOrThrow().lastBackupAt)
        assertEquals(BackupFailure.WRONG_CODE, failure(backups.restore(backups.generateCode().getOrThrow())))
        backups.restore(code).getOrThrow()
        backups.turnOff().getOrThrow()
        assertFalse(backups.status().getOrThrow().enabled)
        assertTrue(backups.backUpNow().isFailure)
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass @JvmStatic fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
