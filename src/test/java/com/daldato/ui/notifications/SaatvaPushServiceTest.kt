/*
 * Drives the push service in Robolectric by building it and handing it data messages, then reads
 * what the shadow notification manager holds. A wake tagged "saatva-wake-v1" is expected to post
 * one generic notice per kind that opens the main activity. It is expected to post nothing while
 * the app's runtime is up, and nothing for an unknown kind. Notification permission is granted
 * before each test so that posting is not refused.
 */
package com.daldato.ui.notifications

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.daldato.ui.launchMainActivity
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaatvaPushServiceTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each read returns the notices active at that moment rather than a list fixed at
     * construction.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications

    @Before fun allow() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Each call builds and creates a fresh service instance, then delivers one message whose "t"
     * field carries the wake tag and whose "k" field carries the given kind.
     */
    private fun wake(kind: String) = Robolectric.buildService(SaatvaPushService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("daldato").addData("t", "saatva-wake-v1").addData("k", kind).build())

    @Test fun aWakeForAMessageOrACallPostsTheGenericNoticeThatOpensTheApp() {
        wake("m")
        wake("c")
        // Sorting the channel ids makes the check independent of the order in which the shadow
        // lists the two notices.
        assertEquals(listOf(AndroidNotifier.CALLS, AndroidNotifier.MESSAGES), posted.map { it.notification.channelId }.sorted())
        val tapped = shadowOf(posted.first().notification.contentIntent).savedIntent
        assertEquals("com.daldato.ui.MainActivity", tapped.component?.className)
    }

    @Test fun aWakeWhileTheAppsRuntimeRunsPostsNothing() {
        val standIn = startStandIn()
        try {
            val activity = launchMainActivity()
            rule.onboard(standIn)
            wake("m")
            assertEquals(0, posted.size)
            // Closing the app stops its runtime, and the next wake is noticed.
            activity.close()
            wake("m")
            assertEquals(1, posted.size)
        } finally {
            standIn.stop()
        }
    }

    @Test fun aWakeOfAnotherKindPostsNothing() {
        wake("x")
        assertEquals(0, posted.size)
    }
}
