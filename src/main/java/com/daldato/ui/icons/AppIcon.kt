/*
 * Maps each named UI icon to an optional raster asset name and a factory for its vector art, and
 * draws it. SaatvaIcon reads the raster loader from LocalRasterIcons and asks it for a painter by
 * the entry's raster name. It draws the entry's vector through Material's Icon instead when
 * monochrome is set, when the entry has no raster name, when no loader is provided, or when the
 * loader returns no painter. The companion's svg function uses the same raster name to look up SVG
 * text on the class path. Many entries share a raster name or a vector, so one asset can serve
 * several icons.
 */
package com.daldato.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Type-safe handle to every icon, with an optional raster name and a vector. */
enum class AppIcon(
    /** Raster asset name, or null when the icon has only vector art. */
    val raster: String?,
    // Lazy so vector art is allocated only when its icon is actually requested.
    private val vectorFactory: () -> ImageVector,
) {
    // Primary destinations
    Chats("chat", { SaatvaIcons.Chats }),
    Calls("call", { SaatvaIcons.Calls }),
    Contacts("contacts", { SaatvaIcons.Contacts }),
    Settings("settings", { SaatvaIcons.Settings }),

    // Identity & social
    Person("person", { SaatvaIcons.Person }),
    PersonAdd("contact_add", { SaatvaIcons.PersonAdd }),
    ContactRemove("contact_remove", { SaatvaIcons.Person }),
    Group("group", { SaatvaIcons.Group }),
    Members("members", { SaatvaIcons.Group }),
    GroupAdd("member_add", { SaatvaIcons.GroupAdd }),
    Community("community", { SaatvaIcons.Community }),
    Assistant("assistant", { SaatvaIcons.Assistant }),

    // Composer & message tools
    Search("search", { SaatvaIcons.Search }),
    Mic("voice", { SaatvaIcons.Mic }),
    /**
     * A null raster name sends this entry straight to the vector path in SaatvaIcon and makes svg
     * return null for it.
     */
    MicOff(null, { SaatvaIcons.MicOff }),
    Video("video", { SaatvaIcons.Video }),
    VideoOff(null, { SaatvaIcons.VideoOff }),
    Camera("camera", { SaatvaIcons.Camera }),
    SwitchCamera(null, { SaatvaIcons.SwitchCamera }),
    Gallery("gallery", { SaatvaIcons.Gallery }),
    ImageBroken(null, { SaatvaIcons.ImageBroken }),
    Attachment("attachment", { SaatvaIcons.Attachment }),
    Document("document", { SaatvaIcons.Document }),
    Send("send", { SaatvaIcons.Send }),
    Reply("reply", { SaatvaIcons.Reply }),
    /**
     * Forward and Share carry the same raster name and the same vector, so they draw identically
     * on both paths; giving either its own look means changing its arguments here.
     */
    Forward("forward", { SaatvaIcons.Send }),
    Share("forward", { SaatvaIcons.Send }),
    React("react", { SaatvaIcons.React }),
    Translate("translate", { SaatvaIcons.Translate }),
    Summarize("summarize", { SaatvaIcons.Summarize }),
    /**
     * Reminder, Timer, StatusAway and Clock all name the status_away raster, so with a loader they
     * show one image. Their vectors differ: Reminder draws SaatvaIcons.Reminder and the other
     * three draw SaatvaIcons.Timer.
     */
    Reminder("status_away", { SaatvaIcons.Reminder }),
    Timer("status_away", { SaatvaIcons.Timer }),

    // Privacy & account safety
    Privacy("privacy", { SaatvaIcons.Privacy }),
    Hidden(null, { SaatvaIcons.Hidden }),
    Security("security", { SaatvaIcons.Security }),
    Verified("verified", { SaatvaIcons.Security }),
    /**
     * Done shares the verified raster with Verified but not its vector: Verified draws
     * SaatvaIcons.Security and Done draws SaatvaIcons.Done. The two look alike only when the
     * raster path is taken.
     */
    Done("verified", { SaatvaIcons.Done }),
    Lock("lock", { SaatvaIcons.Lock }),
    LockOpen(null, { SaatvaIcons.LockOpen }),
    SecureLink("secure_link", { SaatvaIcons.Link }),
    Device("devices", { SaatvaIcons.Device }),

    // Backup & storage
    Backup("backup_upload", { SaatvaIcons.Backup }),
    BackupSync("backup_sync", { SaatvaIcons.Backup }),
    Cloud("cloud", { SaatvaIcons.Storage }),
    Storage("cloud", { SaatvaIcons.Storage }),
    Download("download", { SaatvaIcons.Download }),
    Record("record", { SaatvaIcons.Record }),
    Transcript("transcript", { SaatvaIcons.Transcript }),
    /**
     * Waveform, FileAudio and Mic all draw the Mic vector, so without a raster loader these three
     * look the same.
     */
    Waveform("waveform", { SaatvaIcons.Mic }),

    // Moderation & status
    Block("block", { SaatvaIcons.Block }),
    Report("error", { SaatvaIcons.Report }),
    Error("error", { SaatvaIcons.Error }),
    More("more", { SaatvaIcons.More }),
    Pin("pin", { SaatvaIcons.Pin }),
    Notifications("notifications", { SaatvaIcons.Notifications }),
    Announcement("notifications", { SaatvaIcons.Announcement }),
    Mute("mute", { SaatvaIcons.Mute }),
    Archive("archive", { SaatvaIcons.Archive }),
    /**
     * Archive and Unarchive name the same raster, so their different vectors show only when the
     * vector path is taken.
     */
    Unarchive("archive", { SaatvaIcons.Unarchive }),
    Sent("msg_sent", { SaatvaIcons.Sent }),
    Delivered("msg_delivered", { SaatvaIcons.Delivered }),
    Read("msg_read", { SaatvaIcons.Delivered }),
    Sending("status_pending", { SaatvaIcons.Sending }),
    /**
     * Pending and StatusOffline both name status_offline and draw SaatvaIcons.Pending, so they
     * match on either path.
     */
    Pending("status_offline", { SaatvaIcons.Pending }),
    Info("info", { SaatvaIcons.Info }),
    InfoNeutral("info_neutral", { SaatvaIcons.Info }),
    Delete("delete", { SaatvaIcons.Delete }),
    Copy(null, { SaatvaIcons.Copy }),
    Speaker("speaker", { SaatvaIcons.Speaker }),
    Star("star", { SaatvaIcons.Star }),

    // Settings & accessibility
    Globe("language", { SaatvaIcons.Globe }),
    Link("link", { SaatvaIcons.Link }),
    Palette("theme_light", { SaatvaIcons.Palette }),
    ThemeLight("theme_light", { SaatvaIcons.Palette }),
    ThemeDark("theme_dark", { SaatvaIcons.Palette }),
    Help("help", { SaatvaIcons.Help }),
    /**
     * Account shares the person raster with Person but draws SaatvaIcons.Account on the vector
     * path.
     */
    Account("person", { SaatvaIcons.Account }),
    Accessibility("accessibility", { SaatvaIcons.Accessibility }),

    // File types & presence status
    FileVideo("file_video", { SaatvaIcons.Video }),
    FileImage("file_image", { SaatvaIcons.Gallery }),
    FileDocument("file_document", { SaatvaIcons.Document }),
    FileAudio("file_audio", { SaatvaIcons.Mic }),
    VideoBox("video_box", { SaatvaIcons.Video }),
    StatusOnline("status_online", { SaatvaIcons.Record }),
    StatusAway("status_away", { SaatvaIcons.Timer }),
    StatusBusy("status_busy", { SaatvaIcons.Block }),
    StatusOffline("status_offline", { SaatvaIcons.Pending }),

    // Common chrome glyphs with vector art only.
    Back(null, { SaatvaIcons.Back }),
    Close(null, { SaatvaIcons.Close }),
    Compose(null, { SaatvaIcons.Compose }),
    CallEnd(null, { SaatvaIcons.CallEnd }),
    CallOutgoing(null, { SaatvaIcons.CallOutgoing }),
    CallIncoming(null, { SaatvaIcons.CallIncoming }),
    CallMissed(null, { SaatvaIcons.CallMissed }),
    ExpandLess(null, { SaatvaIcons.ExpandLess }),
    ExpandMore(null, { SaatvaIcons.ExpandMore }),
    ChevronEnd(null, { SaatvaIcons.ChevronEnd }),
    Poll(null, { SaatvaIcons.Poll }),
    Event(null, { SaatvaIcons.Event }),
    Logout(null, { SaatvaIcons.Logout }),
    Payments(null, { SaatvaIcons.Payments }),
    Play(null, { SaatvaIcons.Play }),
    Pause(null, { SaatvaIcons.Pause }),
    Hold(null, { SaatvaIcons.Hold }),
    OpenFull(null, { SaatvaIcons.OpenFull }),

    // Names the screens use, drawn with the nearest glyph of the set.
    Ai("assistant", { SaatvaIcons.Assistant }),
    /**
     * BookmarkFilled reuses Star's raster name and vector, so it draws exactly like Star.
     */
    BookmarkFilled("star", { SaatvaIcons.Star }),
    SpacesObjects("community", { SaatvaIcons.Community }),
    Groups("group", { SaatvaIcons.Group }),
    Chat("chat", { SaatvaIcons.Chats }),
    Call("call", { SaatvaIcons.Calls }),
    Clock("status_away", { SaatvaIcons.Timer }),
    GroupChat("members", { SaatvaIcons.Group }),
    /**
     * Review has no raster name and draws the Compose vector, so it always looks like the Compose
     * entry.
     */
    Review(null, { SaatvaIcons.Compose }),
    Bug("error", { SaatvaIcons.Error });

    /**
     * A getter, not a stored value: every read calls vectorFactory again. Whether repeated reads
     * return one shared ImageVector depends on what the SaatvaIcons property returns.
     */
    val vector: ImageVector get() = vectorFactory()

    /** The glyph for places that take a plain [ImageVector], such as Material's `Icon`. */
    val materialSymbol: ImageVector get() = vector

    /**
     * svg resolves the name against the class-path root, because the leading slash makes
     * getResource ignore this class's package. For example, the Chats entry reads /icons/chat.svg.
     * It returns null when raster is null or no such resource exists. readText decodes as UTF-8,
     * and any read error propagates to the caller. Entries that share a raster name get identical
     * SVG text.
     */
    companion object {
        /**
         * The icon's SVG art, read from `icons/<raster>.svg` on the class path, or null when the
         * icon has none.
         */
        fun svg(icon: AppIcon): PlatformIconPayload.Svg? =
            icon.raster?.let { AppIcon::class.java.getResource("/icons/$it.svg") }
                ?.let { PlatformIconPayload.Svg(it.readText()) }
    }
}

/**
 * Supplies the [RasterIconLoader] that [SaatvaIcon] uses for raster assets.
 * Defaults to `null`, in which case icons always render as vectors.
 */
val LocalRasterIcons = staticCompositionLocalOf<RasterIconLoader?> { null }

/**
 * Renders [icon], preferring its raster asset from [LocalRasterIcons] unless
 * [monochrome] is set, and falling back to the icon's vector otherwise.
 */
@Composable
fun SaatvaIcon(
    icon: AppIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    enabled: Boolean = true,
    monochrome: Boolean = false,
    size: Dp = 24.dp,
) {
    // When monochrome is true the loader is never consulted. Otherwise painter is null if the
    // entry has no raster name, no loader is provided, or the loader yields no painter.
    val painter = if (monochrome) null else icon.raster?.let { LocalRasterIcons.current?.painter(it) }
    if (painter != null) {
        // The raster path draws the image in its own colours and ignores tint. A disabled icon is
        // dimmed as a whole by drawing it at 0.38 alpha.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            alpha = if (enabled) 1f else 0.38f,
        )
    } else {
        // The vector path tints the glyph. When disabled, copy replaces the tint's alpha outright
        // rather than scaling it, so an opaque tint and a tint at alpha 0.5 both end up at 0.38.
        Icon(
            imageVector = icon.vector,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            tint = if (enabled) tint else tint.copy(alpha = 0.38f),
        )
    }
}
