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

    /**
     * Chat bubble — the Chats tab.
     *
     * The dots sit on y = 11, halfway between the bubble's top at 4 and its bottom at 18.
     */
    val Chats: ImageVector by lazy {
        build(
            "Chats",
            false,
            listOf(
                "M12 4c4.7 0 8.5 3.1 8.5 7s-3.8 7-8.5 7c-1.1 0-2.2-.17-3.2-.5L4.5 19.5l1.3-3.4C4.3 14.8 3.5 13 3.5 11c0-3.9 3.8-7 8.5-7Z",
            ),
            listOf("M8.5 11h.01", "M12 11h.01", "M15.5 11h.01"),
            emptyList(),
        )
    }

    /** Handset phone — the Calls tab and call actions. */
    val Calls: ImageVector by lazy {
        build(
            "Calls",
            false,
            listOf(
                "M8.3 3.9c.7-.2 1.4.2 1.7.8l1.2 2.7c.3.6.1 1.3-.4 1.7l-1.5 1.1a9.4 9.4 0 0 0 4.5 4.5l1.1-1.5c.4-.5 1.1-.7 1.7-.4l2.7 1.2c.6.3 1 1 .8 1.7l-.5 1.9c-.2.8-1 1.4-1.8 1.3C10.7 18.4 5.6 13.3 5.1 6.2 5 5.4 5.6 4.6 6.4 4.4Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Person — the Contacts tab. */
    val Contacts: ImageVector by lazy {
        build(
            "Contacts",
            false,
            listOf(
                "M9 11.5a3.25 3.25 0 1 0 0-6.5 3.25 3.25 0 0 0 0 6.5Z",
                "M3.5 19.5c.4-3 2.7-5 5.5-5s5.1 2 5.5 5",
                "M16 11.2a2.6 2.6 0 1 0 0-5.2",
                "M17.6 14.3c1.6.5 2.7 2.4 2.9 4.7",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Gear — the Settings tab.
     *
     * Each row is a line with a gap where a radius-2 knob sits. The y=7 row breaks from 12.5 to 17.5,
     * and the knob centered at (15,7) spans 13 to 17.
     */
    val Settings: ImageVector by lazy {
        // Each knob path draws two half-circle arcs, 4 apart, that close into one circle.
        build("Settings", false,
            listOf(
                "M4 7h8.5","M17.5 7H20",
                "M4 12h2.5","M11.5 12H20",
                "M4 17h10.5","M19.5 17h.5",
                "M15 9a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
                "M9 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
                "M17 19a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z"),
            emptyList(), emptyList())
    }

    /** Person — a contact / the self identity. */
    val Person: ImageVector by lazy {
        // The head is a radius-3.5 circle at (12,8); the shoulders curve from (5,20) to (19,20).
        build(
            "Person",
            false,
            listOf(
                "M12 11.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z",
                "M5 20c.6-3.6 3.4-6 7-6s6.4 2.4 7 6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Person with a plus — add a contact. */
    val PersonAdd: ImageVector by lazy {
        // The head has radius 3.25 centred at (9.5,8.25); the six-unit plus bars cross at
        // (18.5,10.5).
        build(
            "PersonAdd",
            false,
            listOf(
                "M9.5 11.5a3.25 3.25 0 1 0 0-6.5 3.25 3.25 0 0 0 0 6.5Z",
                "M3.5 19.5c.5-3 2.9-5 6-5s5.5 2 6 5",
                "M18.5 7.5v6",
                "M15.5 10.5h6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Two people — a group.
     *
     * Three people.
     */
    val Group: ImageVector by lazy {
        // Side heads are radius-2 circles at x 5.5 and 18.5; the right pair mirrors the left about x
        // 12 using opposite sweep flags.
        build(
            "Group",
            false,
            listOf(
                "M12 10.5a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
                "M7.2 19.5c.4-2.7 2.3-4.5 4.8-4.5s4.4 1.8 4.8 4.5",
                "M5.5 12.2a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
                "M2.5 18c.3-1.9 1.4-3.1 3-3.4",
                "M18.5 12.2a2 2 0 1 1 0-4 2 2 0 0 1 0 4Z",
                "M21.5 18c-.3-1.9-1.4-3.1-3-3.4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Two people with a plus — add a group / members.
     *
     * A person with a plus.
     */
    val GroupAdd: ImageVector by lazy {
        // The plus is centred at 18.5,10.5: vertical 7.5–13.5, horizontal 15.5–21.5.
        build(
            "GroupAdd",
            false,
            listOf(
                "M9.5 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
                "M4 19.5c.4-2.8 2.6-4.6 5.5-4.6s5.1 1.8 5.5 4.6",
                "M18.5 7.5v6",
                "M15.5 10.5h6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Community.
     *
     * The two heads are circles of radius 1.8, centred at (9.5, 11.7) and (14.5, 11.7).
     */
    val Community: ImageVector by lazy {
        build(
            "Community",
            false,
            listOf(
                "M3.5 10 12 3.5l8.5 6.5",
                "M5.5 8.5v11h13v-11",
                "M9.5 13.5a1.8 1.8 0 1 0 0-3.6 1.8 1.8 0 0 0 0 3.6Z",
                "M14.5 13.5a1.8 1.8 0 1 0 0-3.6 1.8 1.8 0 0 0 0 3.6Z",
                "M7 19.5c.3-2 1.2-3.3 2.5-3.3s2.2 1.3 2.5 3.3",
                "M12 19.5c.3-2 1.2-3.3 2.5-3.3s2.2 1.3 2.5 3.3",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * The assistant glyph.
     *
     * The bubble is left open. Its ends are at (11, 5.6) and about (20.2, 9.3), and the sparkle
     * sits in that gap. The sparkle is a four-point star centred at (17, 5.65) with tips 2.85
     * units above and below.
     */
    val Assistant: ImageVector by lazy {
        build(
            "Assistant",
            false,
            listOf(
                "M11 5.6C6.7 5.8 3.5 8.6 3.5 12c0 1.8.8 3.4 2.1 4.6L4.5 19.8l3.9-1.4c1 .4 2.2.6 3.6.6 4.7 0 8.5-3.1 8.5-7 0-.6-.1-1.2-.3-1.7",
                "M17 2.8l.85 2 2 .85-2 .85-.85 2-.85-2-2-.85 2-.85Z",
            ),
            listOf("M8.5 12.2h.01", "M12 12.2h.01", "M15.5 12.2h.01"),
            emptyList(),
        )
    }

    /** Search. */
    val Search: ImageVector by lazy {
        // The lens has radius 6.5 centred at (10.5,10.5); the handle starts at (15.3,15.3), just
        // outside its rim.
        build(
            "Search",
            false,
            listOf(
                "M10.5 17a6.5 6.5 0 1 0 0-13 6.5 6.5 0 0 0 0 13Z",
                "M15.3 15.3 20 20",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Microphone — voice notes and calls.
     *
     * A microphone.
     */
    val Mic: ImageVector by lazy {
        // The capsule is 6 wide with radius-3 ends; the stand arc spans x 5.5–18.5.
        build(
            "Mic",
            false,
            listOf(
                "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
                "M5.5 11.5a6.5 6.5 0 0 0 13 0",
                "M12 18v2.5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Microphone with a slash — mute. */
    val MicOff: ImageVector by lazy {
        // Built once on first call; Kotlin's default lazy is synchronized, so every caller shares one
        // ImageVector.
        build(
            "MicOff",
            false,
            listOf(
                "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
                "M5.5 11.5a6.5 6.5 0 0 0 13 0",
                "M12 18v2.5",
                "M4 4l16 16",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Video camera — video calls.
     *
     * The lens starts at x=15.5, the body's right edge, and is left open there.
     */
    val Video: ImageVector by lazy {
        build("Video", false,
            listOf("M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
                "M15.5 10.5l4-2.5v8l-4-2.5"),
            emptyList(), emptyList())
    }

    /**
     * Video camera with a slash — camera off.
     *
     * Repeats Video's two paths and adds a diagonal slash from (3.5,3.5) to (20.5,20.5).
     */
    val VideoOff: ImageVector by lazy {
        build("VideoOff", false,
            listOf("M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
                "M15.5 10.5l4-2.5v8l-4-2.5", "M3.5 3.5l17 17"),
            emptyList(), emptyList())
    }

    /**
     * Camera — new photo.
     *
     * The lens uses the same two-arc circle, with radius 3.2 and centre (12, 12.8).
     */
    val Camera: ImageVector by lazy {
        build(
            "Camera",
            false,
            listOf(
                "M4 8.5a2 2 0 0 1 2-2h1.8l1.4-2h5.6l1.4 2H18a2 2 0 0 1 2 2V17a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2Z",
                "M12 16a3.2 3.2 0 1 0 0-6.4 3.2 3.2 0 0 0 0 6.4Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Flip / switch camera.
     *
     * A camera body with two opposing 2.8-radius arcs, each with a short arrowhead near its end.
     */
    val SwitchCamera: ImageVector by lazy {
        build("SwitchCamera", false,
            listOf(
                "M4 8.5a2 2 0 0 1 2-2h1.8l1.4-2h5.6l1.4 2H18a2 2 0 0 1 2 2V17a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2Z",
                "M9.3 13.4a2.8 2.8 0 0 0 5 1", "M14.7 12.2a2.8 2.8 0 0 0-5-1",
                "M14.3 14.6l.1-1.3 1.3.2", "M9.7 11.6l-.1 1.3-1.3-.2"),
            emptyList(), emptyList())
    }

    /**
     * Gallery / photo library.
     *
     * A picture frame with a sun and mountains.
     */
    val Gallery: ImageVector by lazy {
        // Z draws the frame's left edge, 4,17.5 back to 4,6.5; the sun is a 0.01-long dot.
        build(
            "Gallery",
            false,
            listOf(
                "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
                "M4.5 16.5l4.5-4.5 4 4 2.5-2.5 4 4",
            ),
            listOf("M15.3 8.8h.01"),
            emptyList(),
        )
    }

    /**
     * A broken (un-loadable) image placeholder.
     *
     * A picture frame crossed by a slash. Broken-image placeholder.
     */
    val ImageBroken: ImageVector by lazy {
        // The slash, 3.5 to 20.5, overshoots the 4–20 frame by half a unit; the mountain keeps only
        // Gallery's first peak.
        build(
            "ImageBroken",
            false,
            listOf(
                "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
                "M4.5 16.5l4.5-4.5 4 4",
                "M3.5 3.5l17 17",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Attachment paperclip. */
    val Attachment: ImageVector by lazy {
        build(
            "Attachment",
            false,
            listOf(
                "M15 7.5l-5.6 5.6a1.8 1.8 0 0 0 2.5 2.5l6.1-6.1a3.5 3.5 0 0 0-5-5L6.6 10.9a5.2 5.2 0 0 0 7.4 7.4l4.4-4.4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * A document / file page.
     *
     * A document with a folded corner.
     */
    val Document: ImageVector by lazy {
        // The outline's Z cuts diagonally from 18,8 to 13.5,3.5; the second path draws that fold.
        build(
            "Document",
            false,
            listOf(
                "M13.5 3.5H7.5A1.5 1.5 0 0 0 6 5v14a1.5 1.5 0 0 0 1.5 1.5h9A1.5 1.5 0 0 0 18 19V8Z",
                "M13.5 3.5V8H18",
                "M9 12.5h6",
                "M9 16h4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Send. */
    val Send: ImageVector by lazy {
        // The inner stroke M6.2 12h6 starts at the notch (6.2,12), where the outline dips inward.
        build(
            "Send",
            true,
            listOf(
                "M4.6 4.9l15 6.4c.6.3.6 1.1 0 1.4l-15 6.4c-.7.3-1.3-.4-1-1L6.2 12 3.6 5.9c-.3-.6.3-1.3 1-1Z",
                "M6.2 12h6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Reply arrow. */
    val Reply: ImageVector by lazy {
        // The arrow tip is at (4.5,12); the shaft bends down from (13.5,12) to y 19.
        build(
            "Reply",
            true,
            listOf("M9.5 7 4.5 12l5 5", "M5 12h8.5a6 6 0 0 1 6 6v1"),
            emptyList(),
            emptyList(),
        )
    }

    /** Add reaction. */
    val React: ImageVector by lazy {
        // The face arc ends at (12.3,4), not its start, leaving a gap near the plus at (18,5.5).
        build(
            "React",
            false,
            listOf("M19.6 11.2a7.9 7.9 0 1 1-7.3-7.2", "M8.6 14.3a4.2 4.2 0 0 0 6.2.2", "M18 3v5", "M15.5 5.5h5"),
            listOf("M9.2 10h.01", "M13.8 10h.01"),
            emptyList(),
        )
    }

    /**
     * Translate.
     *
     * In the right glyph, the legs meet at (16.5,12). At y=17.3 each leg sits about 1.18 in from its
     * base, so the 4.6 crossbar ends on both legs.
     */
    val Translate: ImageVector by lazy {
        build("Translate", false,
            listOf("M4 6.5h8", "M8 4.5v2", "M10.5 6.5c-.6 3.5-3 6.4-6 7.9",
                "M6.6 9.8c1.2 1.9 2.9 3.3 4.9 4.2", "M13 20l3.5-8 3.5 8", "M14.2 17.3h4.6"),
            emptyList(), emptyList())
    }

    /**
     * Summarize.
     *
     * The last line ends at x=12.5, leaving room for the sparkle centered near (18,16.1), which spans
     * x 15.7 to 20.3.
     */
    val Summarize: ImageVector by lazy {
        build("Summarize", false,
            listOf("M4.5 6.5h15", "M4.5 11h15", "M4.5 15.5h8",
                "M18 13.8l.7 1.6 1.6.7-1.6.7-.7 1.6-.7-1.6-1.6-.7 1.6-.7Z"),
            emptyList(), emptyList())
    }

    /** Reminder bell. */
    val Reminder: ImageVector by lazy {
        // The clock face has radius 7 centred at (12,13); the hands end at (14,14.5); short
        // strokes flank the top.
        build(
            "Reminder",
            false,
            listOf(
                "M12 20a7 7 0 1 0 0-14 7 7 0 0 0 0 14Z",
                "M12 10v3.2l2 1.3",
                "M5 4.5 3.5 6",
                "M19 4.5 20.5 6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Privacy. */
    val Privacy: ImageVector by lazy {
        // The eye outline is symmetric about y 12 between x 2.8 and 21.2; the pupil has radius
        // 2.8.
        build(
            "Privacy",
            false,
            listOf(
                "M2.8 12C4.7 8.2 8 6 12 6s7.3 2.2 9.2 6c-1.9 3.8-5.2 6-9.2 6s-7.3-2.2-9.2-6Z",
                "M12 14.8a2.8 2.8 0 1 0 0-5.6 2.8 2.8 0 0 0 0 5.6Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Hidden / view-once.
     *
     * An eye with a slash.
     */
    val Hidden: ImageVector by lazy {
        // The slash runs 4,4 to 20,20, through the radius-2.8 pupil at 12,12.
        build(
            "Hidden",
            false,
            listOf(
                "M2.8 12C4.7 8.2 8 6 12 6s7.3 2.2 9.2 6c-1.9 3.8-5.2 6-9.2 6s-7.3-2.2-9.2-6Z",
                "M12 14.8a2.8 2.8 0 1 0 0-5.6 2.8 2.8 0 0 0 0 5.6Z",
                "M4 4l16 16",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Shield. */
    val Security: ImageVector by lazy {
        // Z closes the shield from (5,6.1) back to the apex (12,3.5); the checkmark ends at
        // (15.5,10).
        build(
            "Security",
            false,
            listOf(
                "M12 3.5l7 2.6v5.4c0 4.4-3 7.7-7 9-4-1.3-7-4.6-7-9V6.1Z",
                "M9 12l2.2 2.2L15.5 10",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Closed padlock.
     *
     * A closed padlock.
     */
    val Lock: ImageVector by lazy {
        // The shackle rises from y 10.5 to 8, then arcs with radius 3.5 between x 8.5 and 15.5.
        build(
            "Lock",
            false,
            listOf(
                "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
                "M8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5",
                "M12 14.5v2",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Open padlock.
     *
     * An open padlock.
     */
    val LockOpen: ImageVector by lazy {
        // Lock's body; the shackle arc stops at 15.3,6.8 instead of returning to y 10.5.
        build(
            "LockOpen",
            false,
            listOf(
                "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
                "M8.5 10.5V8a3.5 3.5 0 0 1 6.8-1.2",
                "M12 14.5v2",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Device / phone outline.
     *
     * A phone / device.
     */
    val Device: ImageVector by lazy {
        // Built on first access, then reused. Body spans x 6.5–17.5 and y 3.5–20.5 with 1.5-radius
        // corners.
        build(
            "Device",
            false,
            listOf(
                "M8 3.5h8a1.5 1.5 0 0 1 1.5 1.5v14a1.5 1.5 0 0 1-1.5 1.5H8A1.5 1.5 0 0 1 6.5 19V5A1.5 1.5 0 0 1 8 3.5Z",
                "M11 17.5h2",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Backup / cloud. */
    val Backup: ImageVector by lazy {
        build(
            "Backup",
            false,
            listOf(
                "M7 18.5a4.5 4.5 0 0 1-.6-9 6 6 0 0 1 11.4 1.2A3.8 3.8 0 0 1 17.5 18.5",
                "M12 19.5v-7",
                "M9.2 15 12 12.2l2.8 2.8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Call recording. */
    val Record: ImageVector by lazy {
        // The inner radius-3.5 circle goes in the last list, separate from the radius-8.5 outer
        // ring.
        build(
            "Record",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z"),
            emptyList(),
            listOf("M12 15.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z"),
        )
    }

    /**
     * Transcript.
     *
     * The bubble's tail runs from (10,16.5) to (5.5,20), then back up 3.5 to the left edge.
     */
    val Transcript: ImageVector by lazy {
        build("Transcript", false,
            listOf("M5.5 4.5h13A1.5 1.5 0 0 1 20 6v9a1.5 1.5 0 0 1-1.5 1.5H10l-4.5 3.5v-3.5A1.5 1.5 0 0 1 4 15V6a1.5 1.5 0 0 1 1.5-1.5Z",
                "M8 8.5h8", "M8 12h5"),
            emptyList(), emptyList())
    }

    /**
     * Block.
     *
     * The circle is drawn as two half arcs, because an SVG arc whose end equals its start draws
     * nothing. This one has radius 8.5 and centre (12, 12).
     */
    val Block: ImageVector by lazy {
        build(
            "Block",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M6 6l12 12"),
            emptyList(),
            emptyList(),
        )
    }

    /** Report flag. */
    val Report: ImageVector by lazy {
        // The flag notch: h11.5 reaches x 17, then the path dips to x 14.8 at y 8.5.
        build(
            "Report",
            false,
            listOf(
                "M5.5 20.5v-16",
                "M5.5 4.5h11.5l-2.2 4 2.2 4H5.5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** More options. */
    val More: ImageVector by lazy {
        // Each dot is a 0.01-long segment, e.g. x 6 to 6.01, so only the stroke gives it visible
        // size.
        build(
            "More",
            false,
            emptyList(),
            listOf(
                "M6 12h.01",
                "M12 12h.01",
                "M18 12h.01",
            ),
            emptyList(),
        )
    }

    /** Back arrow. */
    val Back: ImageVector by lazy {
        build(
            "Back",
            true,
            listOf("M19.5 12H5", "M11 6l-6 6 6 6"),
            emptyList(),
            emptyList(),
        )
    }

    /** Close ×. */
    val Close: ImageVector by lazy {
        build(
            "Close",
            false,
            listOf("M6 6l12 12", "M18 6 6 18"),
            emptyList(),
            emptyList(),
        )
    }

    /** Compose / new chat. */
    val Compose: ImageVector by lazy {
        build(
            "Compose",
            false,
            listOf(
                "M12 4.5H6.5A2 2 0 0 0 4.5 6.5v11a2 2 0 0 0 2 2h11a2 2 0 0 0 2-2V12",
                "M17.4 3.9a1.9 1.9 0 0 1 2.7 2.7l-7 7-3.6.9.9-3.6Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Pin. */
    val Pin: ImageVector by lazy {
        // The shaft M12 13v7 starts on the head's base line at y 13 and ends at y 20.
        build(
            "Pin",
            false,
            listOf(
                "M9 4.5h6",
                "M10.3 4.5l-.6 5.2-3.2 3.3h11l-3.2-3.3-.6-5.2",
                "M12 13v7",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Notifications. */
    val Notifications: ImageVector by lazy {
        // The rim runs from x 19.5 back to 4.5 (h-15) before Z closes it; the clapper spans x 10
        // to 14.
        build(
            "Notifications",
            false,
            listOf(
                "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
                "M10 20.5h4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Muted notifications. */
    val Mute: ImageVector by lazy {
        // The bell paths match NotificationsIcon exactly; the added M4 4l16 16 strikes from (4,4)
        // to (20,20).
        build(
            "Mute",
            false,
            listOf(
                "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
                "M10 20.5h4",
                "M4 4l16 16",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Archive box. */
    val Archive: ImageVector by lazy {
        build(
            "Archive",
            false,
            listOf(
                "M4 5.5h16v4H4Z",
                "M5.5 9.5V18a1.5 1.5 0 0 0 1.5 1.5h10a1.5 1.5 0 0 0 1.5-1.5V9.5",
                "M10 13h4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Unarchive.
     *
     * The box starts at y=9.5, where the lid rectangle ends.
     */
    val Unarchive: ImageVector by lazy {
        // In the arrowhead, the pair after M is an implicit lineto to (12,12.5).
        build("Unarchive", false,
            listOf("M4 5.5h16v4H4Z",
                "M5.5 9.5V18a1.5 1.5 0 0 0 1.5 1.5h10a1.5 1.5 0 0 0 1.5-1.5V9.5",
                "M12 17v-4.5", "M9.8 14.7 12 12.5l2.2 2.2"),
            emptyList(), emptyList())
    }

    /**
     * Disappearing-timer clock.
     *
     * The arc has radius 8.25 and is centered at (12,12.25). Its large-arc flag sweeps three quarters,
     * leaving the upper-left quarter open.
     */
    val Timer: ImageVector by lazy {
        // Each dot path is only 0.01 long, so it marks a single point inside the open quarter.
        build("Timer", false,
            listOf("M12 4a8.25 8.25 0 1 1-8.25 8.25", "M12 8v4.5l2.7 1.6"),
            listOf("M4.3 8.6h.01", "M7.1 5.4h.01"), emptyList())
    }

    /**
     * Message sent.
     *
     * Checkmark polyline: 4.5 down-right from (5,12.5) to (9.5,17), then 9.5 up-right to (19,7.5).
     */
    val Sent: ImageVector by lazy {
        build("Sent", false,
            listOf("M5 12.5l4.5 4.5L19 7.5"), emptyList(), emptyList())
    }

    /**
     * Message delivered.
     *
     * The second tick starts at (11.5, 16.4) and ends at (20.3, 8.2), so it runs parallel to the
     * first tick, 5.1 units to its right.
     */
    val Delivered: ImageVector by lazy {
        build(
            "Delivered",
            false,
            listOf("M2.5 12.5l4.2 4.2L15.2 8.2", "M11.5 16.4l.3.3 8.5-8.5"),
            emptyList(),
            emptyList(),
        )
    }

    /** Message sending. */
    val Sending: ImageVector by lazy {
        // This is the same radius-8.5 circle as PendingIcon, plus hands from (12,8) via (12,12) to
        // (14.8,13.8).
        build(
            "Sending",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M12 8v4l2.8 1.8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Error / warning.
     *
     * Error glyph: an exclamation mark in a circle.
     */
    val Error: ImageVector by lazy {
        // The dot is only 0.01 long, so its stroke sets its size; it sits below the bar, which ends at
        // y 13.
        build(
            "Error",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M12 7.8v5.2"),
            listOf("M12 16.3h.01"),
            emptyList(),
        )
    }

    /**
     * Information.
     *
     * A circled "i".
     */
    val Info: ImageVector by lazy {
        // Error's layout flipped: the dot is above at y 7.7, and the bar is below, y 11–16.2.
        build(
            "Info",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M12 11v5.2"),
            listOf("M12 7.7h.01"),
            emptyList(),
        )
    }

    /** Delete (bin). */
    val Delete: ImageVector by lazy {
        build(
            "Delete",
            false,
            listOf(
                "M4.5 7h15",
                "M9.5 7V5a1 1 0 0 1 1-1h3a1 1 0 0 1 1 1v2",
                "M6.5 7l.8 11.6A1.5 1.5 0 0 0 8.8 20h6.4a1.5 1.5 0 0 0 1.5-1.4L17.5 7",
                "M10 11v5",
                "M14 11v5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Copy.
     *
     * The back sheet's outline ends at x = 8 (H8) and starts at y = 8.5, the front sheet's left
     * and top edges. This keeps the two outlines from crossing.
     */
    val Copy: ImageVector by lazy {
        build(
            "Copy",
            false,
            listOf(
                "M9 8.5h9.5a1 1 0 0 1 1 1V19a1 1 0 0 1-1 1H9a1 1 0 0 1-1-1V9.5a1 1 0 0 1 1-1Z",
                "M16 8.5V5a1 1 0 0 0-1-1H5.5a1 1 0 0 0-1 1v9.5a1 1 0 0 0 1 1H8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Call end. */
    val CallEnd: ImageVector by lazy {
        build(
            "CallEnd",
            false,
            listOf(
                "M3.2 13.8c4.8-4.2 12.8-4.2 17.6 0l-1.2 2.3c-.3.5-.9.7-1.4.5l-2.6-1.1c-.5-.2-.8-.7-.8-1.2v-1.5a10.6 10.6 0 0 0-5.6 0v1.5c0 .5-.3 1-.8 1.2l-2.6 1.1c-.5.2-1.1 0-1.4-.5Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Speaker.
     *
     * The body is closed with Z. The two sound waves are open arcs of radius 4 and 7.5, with chords 6
     * and 11 tall.
     */
    val Speaker: ImageVector by lazy {
        build("Speaker", true,
            listOf(
                "M4.5 9.5h3l4.5-4v13l-4.5-4h-3a1 1 0 0 1-1-1v-3a1 1 0 0 1 1-1Z",
                "M15.5 9a4 4 0 0 1 0 6",
                "M18 6.5a7.5 7.5 0 0 1 0 11"),
            emptyList(), emptyList())
    }

    /**
     * Chevron up — collapse.
     *
     * A chevron pointing up.
     */
    val ExpandLess: ImageVector by lazy {
        // Apex at 12,9, 5.5 units to each side; ExpandMore mirrors this about y 12.
        build("ExpandLess", false, listOf("M6.5 14.5 12 9l5.5 5.5"), emptyList(), emptyList())
    }

    /**
     * Chevron down — expand.
     *
     * A chevron pointing down.
     */
    val ExpandMore: ImageVector by lazy {
        // ExpandLess flipped about y 12: 14.5 becomes 9.5, and 9 becomes 15.
        build("ExpandMore", false, listOf("M6.5 9.5 12 15l5.5-5.5"), emptyList(), emptyList())
    }

    /** Chevron forward. */
    val ChevronEnd: ImageVector by lazy {
        build(
            "ChevronEnd",
            true,
            listOf("M9.5 6l6 6-6 6"),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Star / highlight.
     *
     * Ten vertices symmetric about x=12, so 14.4 mirrors 9.6 and 19.8 mirrors 4.2.
     */
    val Star: ImageVector by lazy {
        // The coordinates are relative except the absolute L to (12,16.4). Z closes back to (12,4).
        build("Star", false,
            listOf("M12 4l2.4 4.9 5.4.8-3.9 3.8.9 5.4L12 16.4l-4.8 2.5.9-5.4-3.9-3.8 5.4-.8Z"),
            emptyList(), emptyList())
    }

    /**
     * Globe / internet.
     *
     * A globe.
     */
    val Globe: ImageVector by lazy {
        // The meridian bulges 3.3 either side of x 12, reaching x 8.7 and 15.3 at y 12.
        build(
            "Globe",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M3.5 12h17",
                "M12 3.5c2.3 2.3 3.3 5.2 3.3 8.5s-1 6.2-3.3 8.5c-2.3-2.3-3.3-5.2-3.3-8.5s1-6.2 3.3-8.5Z",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Poll. */
    val Poll: ImageVector by lazy {
        // All bars share base y 19.5; heights 6, 11 and 8 reach y 13.5, 8.5 and 11.5.
        build(
            "Poll",
            false,
            listOf(
                "M6 19.5v-6",
                "M12 19.5v-11",
                "M18 19.5v-8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Calendar event.
     *
     * A calendar.
     */
    val Event: ImageVector by lazy {
        // Frame spans y 5.5–20; the posts start above it at 3.5 and end at 7.5.
        build(
            "Event",
            false,
            listOf(
                "M5.5 5.5h13A1.5 1.5 0 0 1 20 7v11.5a1.5 1.5 0 0 1-1.5 1.5h-13A1.5 1.5 0 0 1 4 18.5V7a1.5 1.5 0 0 1 1.5-1.5Z",
                "M4 10h16",
                "M8.5 3.5v4",
                "M15.5 3.5v4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Link.
     *
     * Two chain links.
     */
    val Link: ImageVector by lazy {
        // The second link is the first rotated 180° about 12,12, so 10,14 maps to 14,10.
        build(
            "Link",
            false,
            listOf(
                "M10 14a3.5 3.5 0 0 0 5 0l3-3a3.5 3.5 0 0 0-5-5l-1 1",
                "M14 10a3.5 3.5 0 0 0-5 0l-3 3a3.5 3.5 0 0 0 5 5l1-1",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Log out.
     *
     * An arrow exiting a door.
     */
    val Logout: ImageVector by lazy {
        // The only icon here passing true as the second argument; the arrow points left to x 5.5.
        build(
            "Logout",
            true,
            listOf(
                "M14 4.5h3.5A1.5 1.5 0 0 1 19 6v12a1.5 1.5 0 0 1-1.5 1.5H14",
                "M10 16.5 5.5 12 10 7.5",
                "M5.5 12h9",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Palette / theme. */
    val Palette: ImageVector by lazy {
        // Three 0.01-long dot segments sit inside the outline, e.g. from (8,11.5) to (8.01,11.5).
        build(
            "Palette",
            false,
            listOf("M12 20.5c-4.7 0-8.5-3.6-8.5-8.2S7.3 3.5 12 3.5s8.5 3.4 8.5 7.6c0 2.4-1.9 4.1-4.2 4.1h-1.8a1.6 1.6 0 0 0-1.1 2.7c.9.9.3 2.6-1.4 2.6Z"),
            listOf("M8 11.5h.01", "M10.5 7.6h.01", "M15 8.3h.01"),
            emptyList(),
        )
    }

    /**
     * Help / question.
     *
     * A question mark in a circle.
     */
    val Help: ImageVector by lazy {
        // The hook ends at 12,14; the dot at y 17 sits three units below it.
        build(
            "Help",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M9.6 9.6a2.5 2.5 0 0 1 4.8 1c0 1.7-2.4 2-2.4 3.4",
            ),
            listOf("M12 17h.01"),
            emptyList(),
        )
    }

    /**
     * Storage.
     *
     * A cylinder whose full outline is closed with Z.
     */
    val Storage: ImageVector by lazy {
        // The two open curves draw the front rims at y=6.5 and y=12, bulging 2.5 down.
        build("Storage", false,
            listOf("M5 6.5c0-1.4 3.1-2.5 7-2.5s7 1.1 7 2.5v11c0 1.4-3.1 2.5-7 2.5s-7-1.1-7-2.5Z",
                "M5 6.5c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5", "M5 12c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5"),
            emptyList(), emptyList())
    }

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
    val Payments: ImageVector by lazy {
        // The card corners use radius-1.5 arcs; the stripe M3 10.5h18 spans the full width, x 3 to
        // 21.
        build(
            "Payments",
            false,
            listOf(
                "M4.5 6.5h15A1.5 1.5 0 0 1 21 8v9a1.5 1.5 0 0 1-1.5 1.5h-15A1.5 1.5 0 0 1 3 17V8a1.5 1.5 0 0 1 1.5-1.5Z",
                "M3 10.5h18",
                "M7 15h3",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Play. */
    val Play: ImageVector by lazy {
        // Curves replace the triangle's three vertices to round them; Z closes back at (8,5.8).
        build(
            "Play",
            false,
            listOf("M8 5.8v12.4c0 .8.9 1.3 1.6.9l9.4-6.2c.6-.4.6-1.3 0-1.7L9.6 4.9C8.9 4.5 8 5 8 5.8Z"),
            emptyList(),
            emptyList(),
        )
    }

    /** Pause. */
    val Pause: ImageVector by lazy {
        // Two vertical bars, each 13 units tall from y 5.5 to 18.5, set seven units apart.
        build(
            "Pause",
            false,
            listOf(
                "M8.5 5.5v13",
                "M15.5 5.5v13",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Download.
     *
     * A download arrow into a tray.
     */
    val Download: ImageVector by lazy {
        // Shaft runs y 4.5–15.5 and ends at the head's tip, 12,15.5.
        build(
            "Download",
            false,
            listOf(
                "M12 4.5v11",
                "M7.5 11l4.5 4.5 4.5-4.5",
                "M5 19.5h14",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Expand to fullscreen. */
    val OpenFull: ImageVector by lazy {
        // The brackets end at (19.5,10) and (4.5,14); each diagonal moves six units each way
        // toward the centre.
        build(
            "OpenFull",
            false,
            listOf(
                "M14 4.5h5.5V10",
                "M10 19.5H4.5V14",
                "M19.5 4.5l-6 6",
                "M4.5 19.5l6-6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Outgoing call. */
    val CallOutgoing: ImageVector by lazy {
        build(
            "CallOutgoing",
            true,
            listOf("M7 17 17 7", "M9 7h8v8"),
            emptyList(),
            emptyList(),
        )
    }

    /** Incoming call. */
    val CallIncoming: ImageVector by lazy {
        build(
            "CallIncoming",
            true,
            listOf("M17 7 7 17", "M15 17H7V9"),
            emptyList(),
            emptyList(),
        )
    }

    /** Missed call. */
    val CallMissed: ImageVector by lazy {
        build(
            "CallMissed",
            true,
            listOf("M4.5 8l7.5 7.5L19.5 8", "M4.5 12.5V8H9"),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Announcement.
     *
     * Kotlin's default lazy is synchronized, so each icon is built once and every later read
     * returns that same ImageVector.
     */
    val Announcement: ImageVector by lazy {
        // The arguments follow the order in the header comment: name, a flag, stroke paths, dot
        // paths, filled paths. An empty list adds nothing of that kind. The flag is true only for
        // Announcement, Back, the three call-direction icons and ChevronEnd.
        build(
            "Announcement",
            true,
            listOf(
                "M4.5 10v4a1 1 0 0 0 1 1H8l7 4V5L8 9H5.5a1 1 0 0 0-1 1Z",
                "M18.5 9.5a3 3 0 0 1 0 5",
                "M8 15l1 4.5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Done.
     *
     * A check inside a circle.
     */
    val Done: ImageVector by lazy {
        // Circle of radius 8.5 around 12,12, drawn as two arcs, since one SVG arc ending where it
        // starts draws nothing.
        build(
            "Done",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M8.3 12.2l2.5 2.5 4.9-5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    /** Pending. */
    val Pending: ImageVector by lazy {
        // Two half-arcs draw a radius-8.5 circle centred on (12,12).
        build(
            "Pending",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z"),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Call on hold.
     *
     * A circle with two bars — "held" / paused.
     */
    val Hold: ImageVector by lazy {
        // Bars at x 10 and 14 sit two units either side of centre, spanning y 9–15.
        build(
            "Hold",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M10 9v6",
                "M14 9v6",
            ),
            emptyList(),
            emptyList(),
        )
    }
}
