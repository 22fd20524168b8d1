package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Type-safe handle to every icon, with an optional raster name and a vector. */
enum class AppIcon(
    /** Raster asset name, or null when the icon has only vector art. */
    val raster: String?,
    // Lazy so vector art is allocated only when its icon is actually requested.
    private val vectorFactory: () -> ImageVector,
) {
    // Primary destinations
    Chats("chat", { SaatvaIcons.chats }),
    Calls("call", { SaatvaIcons.calls }),
    Contacts("contacts", { SaatvaIcons.contacts }),
    Settings("settings", { SaatvaIcons.settings }),

    // Identity & social
    Person("person", { SaatvaIcons.person }),
    PersonAdd("contact_add", { SaatvaIcons.personAdd }),
    /**
     * Raster and vector can show different glyphs: this raster is contact_remove, but the vector
     * is the plain person glyph.
     */
    ContactRemove("contact_remove", { SaatvaIcons.person }),
    Group("group", { SaatvaIcons.group }),
    Members("members", { SaatvaIcons.group }),
    GroupAdd("member_add", { SaatvaIcons.groupAdd }),
    Community("community", { SaatvaIcons.community }),
    Assistant("assistant", { SaatvaIcons.assistant }),

    // Composer & message tools
    Search("search", { SaatvaIcons.search }),
    Mic("voice", { SaatvaIcons.mic }),
    /**
     * A null raster means there is no asset to load, so anything drawing this icon has to use the
     * vector.
     */
    MicOff(null, { SaatvaIcons.micOff }),
    Video("video", { SaatvaIcons.video }),
    VideoOff(null, { SaatvaIcons.videoOff }),
    Camera("camera", { SaatvaIcons.camera }),
    SwitchCamera(null, { SaatvaIcons.switchCamera }),
    Gallery("gallery", { SaatvaIcons.gallery }),
    ImageBroken(null, { SaatvaIcons.imageBroken }),
    Attachment("attachment", { SaatvaIcons.attachment }),
    Document("document", { SaatvaIcons.document }),
    Send("send", { SaatvaIcons.send }),
    Reply("reply", { SaatvaIcons.reply }),
    Forward("forward", { SaatvaIcons.send }),
    /**
     * Share and Forward use the same raster and vector, so they render identically. Raster names
     * repeat across entries, so a raster name cannot be mapped back to a single AppIcon.
     */
    Share("forward", { SaatvaIcons.send }),
    React("react", { SaatvaIcons.react }),
    Translate("translate", { SaatvaIcons.translate }),
    Summarize("summarize", { SaatvaIcons.summarize }),
    Reminder("status_away", { SaatvaIcons.reminder }),
    /**
     * Reminder, Timer and StatusAway all share the status_away raster while their vectors differ.
     */
    Timer("status_away", { SaatvaIcons.timer }),

    // Privacy & account safety
    Privacy("privacy", { SaatvaIcons.privacy }),
    Hidden(null, { SaatvaIcons.hidden }),
    Security("security", { SaatvaIcons.security }),
    Verified("verified", { SaatvaIcons.security }),
    Done("verified", { SaatvaIcons.done }),
    Lock("lock", { SaatvaIcons.lock }),
    LockOpen(null, { SaatvaIcons.lockOpen }),
    SecureLink("secure_link", { SaatvaIcons.link }),
    Device("devices", { SaatvaIcons.device }),

    // Backup & storage
    Backup("backup_upload", { SaatvaIcons.backup }),
    BackupSync("backup_sync", { SaatvaIcons.backup }),
    Cloud("cloud", { SaatvaIcons.storage }),
    Storage("cloud", { SaatvaIcons.storage }),
    Download("download", { SaatvaIcons.download }),
    Record("record", { SaatvaIcons.record }),
    Transcript("transcript", { SaatvaIcons.transcript }),
    Waveform("waveform", { SaatvaIcons.mic }),

    // Moderation & status
    Block("block", { SaatvaIcons.block }),
    /**
     * Report and Error share the error raster; only their vectors tell them apart.
     */
    Report("error", { SaatvaIcons.report }),
    Error("error", { SaatvaIcons.error }),
    More("more", { SaatvaIcons.more }),
    Pin("pin", { SaatvaIcons.pin }),
    Notifications("notifications", { SaatvaIcons.notifications }),
    Announcement("notifications", { SaatvaIcons.announcement }),
    Mute("mute", { SaatvaIcons.mute }),
    Archive("archive", { SaatvaIcons.archive }),
    Unarchive("archive", { SaatvaIcons.unarchive }),
    Sent("msg_sent", { SaatvaIcons.sent }),
    Delivered("msg_delivered", { SaatvaIcons.delivered }),
    Read("msg_read", { SaatvaIcons.delivered }),
    Sending("status_pending", { SaatvaIcons.sending }),
    /**
     * Pending shares the status_offline raster with StatusOffline, while Sending uses
     * status_pending.
     */
    Pending("status_offline", { SaatvaIcons.pending }),
    Info("info", { SaatvaIcons.info }),
    InfoNeutral("info_neutral", { SaatvaIcons.info }),
    Delete("delete", { SaatvaIcons.delete }),
    Copy(null, { SaatvaIcons.copy }),
    Speaker("speaker", { SaatvaIcons.speaker }),
    Star("star", { SaatvaIcons.star }),

    // Settings & accessibility
    Globe("language", { SaatvaIcons.globe }),
    Link("link", { SaatvaIcons.link }),
    Palette("theme_light", { SaatvaIcons.palette }),
    ThemeLight("theme_light", { SaatvaIcons.palette }),
    ThemeDark("theme_dark", { SaatvaIcons.palette }),
    Help("help", { SaatvaIcons.help }),
    /**
     * Account shares the person raster with Person but has its own vector.
     */
    Account("person", { SaatvaIcons.account }),
    Accessibility("accessibility", { SaatvaIcons.accessibility }),

    // File types & presence status
    FileVideo("file_video", { SaatvaIcons.video }),
    FileImage("file_image", { SaatvaIcons.gallery }),
    FileDocument("file_document", { SaatvaIcons.document }),
    FileAudio("file_audio", { SaatvaIcons.mic }),
    VideoBox("video_box", { SaatvaIcons.video }),
    StatusOnline("status_online", { SaatvaIcons.record }),
    StatusAway("status_away", { SaatvaIcons.timer }),
    StatusBusy("status_busy", { SaatvaIcons.block }),
    StatusOffline("status_offline", { SaatvaIcons.pending }),

    // Common chrome glyphs with vector art only.
    Back(null, { SaatvaIcons.back }),
    Close(null, { SaatvaIcons.close }),
    Compose(null, { SaatvaIcons.compose }),
    CallEnd(null, { SaatvaIcons.callEnd }),
    CallOutgoing(null, { SaatvaIcons.callOutgoing }),
    CallIncoming(null, { SaatvaIcons.callIncoming }),
    CallMissed(null, { SaatvaIcons.callMissed }),
    ExpandLess(null, { SaatvaIcons.expandLess }),
    ExpandMore(null, { SaatvaIcons.expandMore }),
    ChevronEnd(null, { SaatvaIcons.chevronEnd }),
    Poll(null, { SaatvaIcons.poll }),
    Event(null, { SaatvaIcons.event }),
    Logout(null, { SaatvaIcons.logout }),
    Payments(null, { SaatvaIcons.payments }),
    Play(null, { SaatvaIcons.play }),
    Pause(null, { SaatvaIcons.pause }),
    Hold(null, { SaatvaIcons.hold }),
    OpenFull(null, { SaatvaIcons.openFull });

    /**
     * Each read runs the factory again and nothing is stored here, so whether repeated reads share
     * one ImageVector depends on what the SaatvaIcons property returns.
     */
    val vector: ImageVector get() = vectorFactory()
}
