package com.daldato.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * The Saatva icon set.
 *
 * Outline-style icons built with [ImageVector.Builder]. Every icon is a 24×24 design described in
 * SVG path-data and made of three kinds of paths:
 *  - strokes, drawn at the [STROKE] weight with round caps and joins;
 *  - dots, traced at the heavier [DOT] weight with round caps and joins;
 *  - fills, solid black paths.
 *
 * Everything is drawn in black so that the calling icon's tint replaces the colour and the icon
 * takes the current content colour. Each icon is built once, on first use.
 */
object SaatvaIcons {

    /** Stroke weight of the standard contour. */
    private const val STROKE = 1.75f

    /** Heavier stroke weight used for small dot features. */
    private const val DOT = 2.6f

    /** Builds a 24×24 icon named `Saatva.<name>` from its stroke, dot and fill path-data. */
    internal fun build(
        name: String,
        autoMirror: Boolean,
        strokes: List<String>,
        dots: List<String>,
        fills: List<String>,
    ): ImageVector {
        // The viewport matches the 24dp default size, so one path unit is 1dp at default size.
        // Stroke weights scale with the icon: at 48dp, STROKE draws 3.5dp wide. With autoMirror
        // set, Compose flips the icon horizontally in right-to-left layouts.
        val builder = ImageVector.Builder(
            name = "Saatva.$name",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = autoMirror,
        )
        // Paths are drawn in the order they are added: strokes, then dots, then fills. Later lists
        // paint over earlier ones where they overlap.
        for (s in strokes) {
            // With no fill, closed contours such as circles stay hollow, and only the outline is
            // drawn at STROKE weight.
            builder.addPath(
                addPathNodes(s),
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = STROKE,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Each dot path is a near-zero-length segment such as "M12 7h.01". The round caps turn it
        // into a filled disc about DOT (2.6) units across, so the cap style is what makes it
        // visible at all.
        for (s in dots) {
            builder.addPath(
                addPathNodes(s),
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = DOT,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Fills carry no stroke, so their painted area is exactly the path outline with no added
        // weight. Small solid shapes should be drawn here rather than as strokes.
        for (s in fills) {
            builder.addPath(
                addPathNodes(s),
                fill = SolidColor(Color.Black),
            )
        }
        // Every icon property calls this from a Kotlin lazy delegate. Those delegates default to
        // synchronized initialisation, so each icon is built once, on first access, by one thread,
        // and the same instance is returned afterwards.
        return builder.build()
    }

    /** Chat bubble — the Chats tab. */
    val Chats: ImageVector by lazy { createChats() }

    /** Handset phone — the Calls tab and call actions. */
    val Calls: ImageVector by lazy { createCalls() }

    /** Person — the Contacts tab. */
    val Contacts: ImageVector by lazy { createContacts() }

    /** Gear — the Settings tab. */
    val Settings: ImageVector by lazy { createSettings() }

    /** Person — a contact / the self identity. */
    val Person: ImageVector by lazy { createPerson() }

    /** Person with a plus — add a contact. */
    val PersonAdd: ImageVector by lazy { createPersonAdd() }

    /** Two people — a group. */
    val Group: ImageVector by lazy { createGroup() }

    /** Two people with a plus — add a group / members. */
    val GroupAdd: ImageVector by lazy { createGroupAdd() }

    /** Community. */
    val Community: ImageVector by lazy { createCommunity() }

    /** The assistant glyph. */
    val Assistant: ImageVector by lazy { createAssistant() }

    /** Search. */
    val Search: ImageVector by lazy { createSearch() }

    /** Microphone — voice notes and calls. */
    val Mic: ImageVector by lazy { createMic() }

    /** Microphone with a slash — mute. */
    val MicOff: ImageVector by lazy { createMicOff() }

    /** Video camera — video calls. */
    val Video: ImageVector by lazy { createVideo() }

    /** Video camera with a slash — camera off. */
    val VideoOff: ImageVector by lazy { createVideoOff() }

    /** Camera — new photo. */
    val Camera: ImageVector by lazy { createCamera() }

    /** Flip / switch camera. */
    val SwitchCamera: ImageVector by lazy { createSwitchCamera() }

    /** Gallery / photo library. */
    val Gallery: ImageVector by lazy { createGallery() }

    /** A broken (un-loadable) image placeholder. */
    val ImageBroken: ImageVector by lazy { createImageBroken() }

    /** Attachment paperclip. */
    val Attachment: ImageVector by lazy { createAttachment() }

    /** A document / file page. */
    val Document: ImageVector by lazy { createDocument() }

    /** Send. */
    val Send: ImageVector by lazy { createSend() }

    /** Reply arrow. */
    val Reply: ImageVector by lazy { createReply() }

    /** Add reaction. */
    val React: ImageVector by lazy { createReact() }

    /** Translate. */
    val Translate: ImageVector by lazy { createTranslate() }

    /** Summarize. */
    val Summarize: ImageVector by lazy { createSummarize() }

    /** Reminder bell. */
    val Reminder: ImageVector by lazy { createReminder() }

    /** Privacy. */
    val Privacy: ImageVector by lazy { createPrivacy() }

    /** Hidden / view-once. */
    val Hidden: ImageVector by lazy { createHidden() }

    /** Shield. */
    val Security: ImageVector by lazy { createSecurity() }

    /** Closed padlock. */
    val Lock: ImageVector by lazy { createLock() }

    /** Open padlock. */
    val LockOpen: ImageVector by lazy { createLockOpen() }

    /** Device / phone outline. */
    val Device: ImageVector by lazy { createDevice() }

    /** Backup / cloud. */
    val Backup: ImageVector by lazy { createBackup() }

    /** Call recording. */
    val Record: ImageVector by lazy { createRecord() }

    /** Transcript. */
    val Transcript: ImageVector by lazy { createTranscript() }

    /** Block. */
    val Block: ImageVector by lazy { createBlock() }

    /** Report flag. */
    val Report: ImageVector by lazy { createReport() }

    /** More options. */
    val More: ImageVector by lazy { createMore() }

    /** Back arrow. */
    val Back: ImageVector by lazy { createBack() }

    /** Close ×. */
    val Close: ImageVector by lazy { createClose() }

    /** Compose / new chat. */
    val Compose: ImageVector by lazy { createCompose() }

    /** Pin. */
    val Pin: ImageVector by lazy { createPin() }

    /** Notifications. */
    val Notifications: ImageVector by lazy { createNotifications() }

    /** Muted notifications. */
    val Mute: ImageVector by lazy { createMute() }

    /** Archive box. */
    val Archive: ImageVector by lazy { createArchive() }

    /** Unarchive. */
    val Unarchive: ImageVector by lazy { createUnarchive() }

    /** Disappearing-timer clock. */
    val Timer: ImageVector by lazy { createTimer() }

    /** Message sent. */
    val Sent: ImageVector by lazy { createSent() }

    /** Message delivered. */
    val Delivered: ImageVector by lazy { createDelivered() }

    /** Message sending. */
    val Sending: ImageVector by lazy { createSending() }

    /** Error / warning. */
    val Error: ImageVector by lazy { createError() }

    /** Information. */
    val Info: ImageVector by lazy { createInfo() }

    /** Delete (bin). */
    val Delete: ImageVector by lazy { createDelete() }

    /** Copy. */
    val Copy: ImageVector by lazy { createCopy() }

    /** Call end. */
    val CallEnd: ImageVector by lazy { createCallEnd() }

    /** Speaker. */
    val Speaker: ImageVector by lazy { createSpeaker() }

    /** Chevron up — collapse. */
    val ExpandLess: ImageVector by lazy { createExpandLess() }

    /** Chevron down — expand. */
    val ExpandMore: ImageVector by lazy { createExpandMore() }

    /** Chevron forward. */
    val ChevronEnd: ImageVector by lazy { createChevronEnd() }

    /** Star / highlight. */
    val Star: ImageVector by lazy { createStar() }

    /** Globe / internet. */
    val Globe: ImageVector by lazy { createGlobe() }

    /** Poll. */
    val Poll: ImageVector by lazy { createPoll() }

    /** Calendar event. */
    val Event: ImageVector by lazy { createEvent() }

    /** Link. */
    val Link: ImageVector by lazy { createLink() }

    /** Log out. */
    val Logout: ImageVector by lazy { createLogout() }

    /** Palette / theme. */
    val Palette: ImageVector by lazy { createPalette() }

    /** Help / question. */
    val Help: ImageVector by lazy { createHelp() }

    /** Storage. */
    val Storage: ImageVector by lazy { createStorage() }

    /** Account (person-circle). */
    val Account: ImageVector by lazy {
        // The circle is two 8.5-radius half arcs, from (12, 20.5) up to (12, 3.5) and back,
        // because one arc cannot start and end at the same point. It spans 3.5..20.5, and with the
        // 1.75 stroke its outer edge reaches about 21.4.
        build("Account", false, listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", // outer circle
            "M12 12.5a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z", // head
            "M6.6 18.2c1.2-2 3.1-3.1 5.4-3.1s4.2 1.1 5.4 3.1", // shoulders
        ), emptyList(), emptyList())
    }

    /** Accessibility (figure in a circle). */
    val Accessibility: ImageVector by lazy {
        // The head is passed as a dot, not a stroke. "M12 7h.01" draws a 0.01-unit segment that
        // its round caps widen into a disc about 2.6 units across, centred at (12, 7), just above
        // the arms.
        build("Accessibility", false, listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", // outer circle
            "M7.5 9.6l4.5 1 4.5-1", // arms
            "M12 10.6v3.6l-2.4 3.6", // left leg
            "M12 14.2l2.4 3.6", // right leg
        ), listOf("M12 7h.01"), emptyList()) // head
    }

    /** Payments / wallet. */
    val Payments: ImageVector by lazy { createPayments() }

    /** Play. */
    val Play: ImageVector by lazy { createPlay() }

    /** Pause. */
    val Pause: ImageVector by lazy { createPause() }

    /** Download. */
    val Download: ImageVector by lazy { createDownload() }

    /** Expand to fullscreen. */
    val OpenFull: ImageVector by lazy { createOpenFull() }

    /** Outgoing call. */
    val CallOutgoing: ImageVector by lazy { createCallOutgoing() }

    /** Incoming call. */
    val CallIncoming: ImageVector by lazy { createCallIncoming() }

    /** Missed call. */
    val CallMissed: ImageVector by lazy { createCallMissed() }

    /** Announcement. */
    val Announcement: ImageVector by lazy { createAnnouncement() }

    /** Done. */
    val Done: ImageVector by lazy { createDone() }

    /** Pending. */
    val Pending: ImageVector by lazy { createPending() }

    /** Call on hold. */
    val Hold: ImageVector by lazy { createHold() }
}
