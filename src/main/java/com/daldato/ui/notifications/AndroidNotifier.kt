/*
 * Posts and cancels local notifications through NotificationManagerCompat on two channels, which
 * are created at construction. Every notification uses the fixed id 1 plus a string tag:
 * "m:<conversation>" for messages, "c:<room>" for calls, and two fixed wake tags. A later post
 * with the same tag therefore replaces the earlier one, and each clear method cancels by that same
 * tag. Posting is skipped without the notification permission, but cancelling is never gated.
 */
package com.daldato.ui.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.localization.Strings

/**
 * Local notifier for messages, incoming calls and wake signals, with
 * matching clear operations.
 */
class AndroidNotifier(context: Context) : PlatformNotifier {
  /**
   * Uses the application context so the notifier does not hold on to the Context it was given.
   */
  private val context = context.applicationContext
  private val manager = NotificationManagerCompat.from(this.context)

  init {
    // Notification channels exist only from API 26. Below that level, the channel id passed to the
    // builder has no effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val system = this.context.getSystemService(NotificationManager::class.java)!!
      system.createNotificationChannel(
        NotificationChannel(MESSAGES, Strings.notification_channel_messages, NotificationManager.IMPORTANCE_HIGH),
      )
      system.createNotificationChannel(
        NotificationChannel(CALLS, Strings.notification_channel_calls, NotificationManager.IMPORTANCE_HIGH),
      )
    }
  }

  /**
   * Returns true below API 33, where no runtime grant is needed. From API 33, the
   * POST_NOTIFICATIONS grant decides.
   */
  private fun allowed(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
      context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

  /**
   * Returns null when the package has no launch intent, and the notification then has no tap
   * action. Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
   * PendingIntent.
   */
  private fun open(): PendingIntent? {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
      ?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP) ?: return null
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
  }

  // A notification with the same tag replaces the earlier one; failures are ignored.
  private fun post(tag: String, notification: Notification) {
    if (!allowed()) return
    runCatching { manager.notify(tag, 1, notification) }
  }

  /**
   * Because the tag is keyed by conversation, a new message replaces that conversation's previous
   * notification instead of stacking, and clearMessages removes it.
   */
  override fun message(conversation: ConversationId, title: String, body: String) {
    post(
      "m:${conversation.value}",
      NotificationCompat.Builder(context, MESSAGES)
        .setSmallIcon(icon())
        .setContentTitle(title)
        .setContentText(body)
        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        .setAutoCancel(true)
        .setContentIntent(open())
        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        .build(),
    )
  }

  override fun clearMessages(conversation: ConversationId) {
    manager.cancel("m:${conversation.value}", 1)
  }

  /**
   * Marked ongoing, so it stays until clearCall is called with the same room or the 60-second
   * timeout passes.
   */
  override fun incomingCall(room: String, caller: String, video: Boolean) {
    post(
      "c:$room",
      NotificationCompat.Builder(context, CALLS)
        .setSmallIcon(icon())
        .setContentTitle(caller)
        .setContentText(if (video) Strings.notification_incoming_video_call else Strings.notification_incoming_call)
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setOngoing(true)
        .setContentIntent(open())
        .setTimeoutAfter(60_000)
        .build(),
    )
  }

  override fun clearCall(room: String) {
    manager.cancel("c:$room", 1)
  }

  // Wake notifications use fixed text only: no message content, sender or room.
  fun wake(call: Boolean) {
    // Unlike incomingCall, this notice auto-cancels on tap and times out after 45 seconds.
    if (call) {
      // Generic incoming-call notice on the calls channel.
      post(
        WAKE_CALL,
        NotificationCompat.Builder(context, CALLS)
          .setSmallIcon(icon())
          .setContentTitle("DaldaTo")
          .setContentText(Strings.notification_incoming_call)
          .setCategory(NotificationCompat.CATEGORY_CALL)
          .setPriority(NotificationCompat.PRIORITY_MAX)
          .setAutoCancel(true)
          .setContentIntent(open())
          .setTimeoutAfter(45_000)
          .build(),
      )
      return
    }
    // Generic new-message notice on the messages channel.
    post(
      WAKE_MESSAGE,
      NotificationCompat.Builder(context, MESSAGES)
        .setSmallIcon(icon())
        .setContentTitle("DaldaTo")
        .setContentText(Strings.notification_new_message)
        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        .setAutoCancel(true)
        .setContentIntent(open())
        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        .build(),
    )
  }

  /**
   * Cancels only the two wake notices. Notifications tagged by conversation or room stay in place.
   */
  fun acknowledgePendingIntent() {
    manager.cancel(WAKE_MESSAGE, 1)
    manager.cancel(WAKE_CALL, 1)
  }

  /**
   * Uses the app's own icon resource as the small icon.
   */
  private fun icon(): Int = context.applicationInfo.icon

  companion object {
    const val MESSAGES = "saatva-messages"
    const val CALLS = "saatva-calls"
    // Fixed wake tags.
    private const val WAKE_MESSAGE = "wake:m"
    private const val WAKE_CALL = "wake:c"
  }
}
