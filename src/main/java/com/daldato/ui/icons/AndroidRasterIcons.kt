/*
 * Maps icon names to Android drawable resources and turns them into Compose painters. painter
 * looks the name up through resId, and only a known name reaches painterResource, so an unknown
 * name yields null instead of a load attempt. The lookup is a fixed string match with no shared
 * state, so callers must pass the exact keys listed in resId.
 */
package com.daldato.ui.icons

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

import com.daldato.composeApp.R

/**
 * A singleton object, so one stateless mapper serves every caller; it implements
 * RasterIconLoader's painter.
 */
object AndroidRasterIcons : RasterIconLoader {
    /**
     * Must run inside composition because painterResource is composable. Example: "send" maps to
     * ic_sa_send and returns its painter, while "Send" or "foo" matches no branch, so resId gives
     * null and this returns null, leaving the caller to handle a missing icon.
     */
    @Composable
    override fun painter(name: String): Painter? = resId(name)?.let { painterResource(it) }

    /**
     * An exact, case-sensitive match against a closed list, where each key maps to one drawable id
     * and any name not listed falls to else and returns null. Adding an icon needs both a drawable
     * resource and a new branch here, because names are never derived from resource file names.
     * Some keys look alike but map to different drawables, for example status_read and msg_read,
     * or info and info_neutral.
     */
    private fun resId(name: String): Int? = when (name) {
        "attachment" -> R.drawable.ic_sa_attachment
        "record" -> R.drawable.ic_sa_record
        "waveform" -> R.drawable.ic_sa_waveform
        "send" -> R.drawable.ic_sa_send
        "backup_sync" -> R.drawable.ic_sa_backup_sync
        "backup_upload" -> R.drawable.ic_sa_backup_upload
        "person" -> R.drawable.ic_sa_person
        "group" -> R.drawable.ic_sa_group
        "search" -> R.drawable.ic_sa_search
        "more" -> R.drawable.ic_sa_more
        "camera" -> R.drawable.ic_sa_camera
        "chat" -> R.drawable.ic_sa_chat
        "voice" -> R.drawable.ic_sa_voice
        "call" -> R.drawable.ic_sa_call
        "video" -> R.drawable.ic_sa_video
        "gallery" -> R.drawable.ic_sa_gallery
        "info" -> R.drawable.ic_sa_info
        "pin" -> R.drawable.ic_sa_pin
        "reply" -> R.drawable.ic_sa_reply
        "forward" -> R.drawable.ic_sa_forward
        "react" -> R.drawable.ic_sa_react
        "link" -> R.drawable.ic_sa_link
        "lock" -> R.drawable.ic_sa_lock
        "verified" -> R.drawable.ic_sa_verified
        "block" -> R.drawable.ic_sa_block
        "privacy" -> R.drawable.ic_sa_privacy
        "security" -> R.drawable.ic_sa_security
        "theme_dark" -> R.drawable.ic_sa_theme_dark
        "theme_light" -> R.drawable.ic_sa_theme_light
        "file_document" -> R.drawable.ic_sa_file_document
        "file_image" -> R.drawable.ic_sa_file_image
        "file_video" -> R.drawable.ic_sa_file_video
        "file_audio" -> R.drawable.ic_sa_file_audio
        "cloud" -> R.drawable.ic_sa_cloud
        "status_online" -> R.drawable.ic_sa_status_online
        "status_away" -> R.drawable.ic_sa_status_away
        "status_busy" -> R.drawable.ic_sa_status_busy
        "status_offline" -> R.drawable.ic_sa_status_offline
        "devices" -> R.drawable.ic_sa_devices
        "notifications" -> R.drawable.ic_sa_notifications
        "mute" -> R.drawable.ic_sa_mute
        "download" -> R.drawable.ic_sa_download
        "error" -> R.drawable.ic_sa_error
        "msg_sent" -> R.drawable.ic_sa_msg_sent
        "msg_delivered" -> R.drawable.ic_sa_msg_delivered
        "msg_read" -> R.drawable.ic_sa_msg_read
        "star" -> R.drawable.ic_sa_star
        "delete" -> R.drawable.ic_sa_delete
        "members" -> R.drawable.ic_sa_members
        "community" -> R.drawable.ic_sa_community
        "help" -> R.drawable.ic_sa_help
        "document" -> R.drawable.ic_sa_document
        "status_read" -> R.drawable.ic_sa_status_read
        "status_delivered" -> R.drawable.ic_sa_status_delivered
        "status_pending" -> R.drawable.ic_sa_status_pending
        "assistant" -> R.drawable.ic_sa_assistant
        "translate" -> R.drawable.ic_sa_translate
        "summarize" -> R.drawable.ic_sa_summarize
        "speaker" -> R.drawable.ic_sa_speaker
        "transcript" -> R.drawable.ic_sa_transcript
        "video_box" -> R.drawable.ic_sa_video_box
        "language" -> R.drawable.ic_sa_language
        "secure_link" -> R.drawable.ic_sa_secure_link
        "accessibility" -> R.drawable.ic_sa_accessibility
        "archive" -> R.drawable.ic_sa_archive
        "contact_add" -> R.drawable.ic_sa_contact_add
        "contact_remove" -> R.drawable.ic_sa_contact_remove
        "member_add" -> R.drawable.ic_sa_member_add
        "contacts" -> R.drawable.ic_sa_contacts
        "settings" -> R.drawable.ic_sa_settings
        "info_neutral" -> R.drawable.ic_sa_info_neutral
        else -> null
    }
}
