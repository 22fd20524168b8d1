package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

// Icons are built lazily on first access from stroke paths, dot paths and filled paths.
object SaatvaIcons {
    /**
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

    val Back: ImageVector by lazy {
        build(
            "Back",
            true,
            listOf("M19.5 12H5", "M11 6l-6 6 6 6"),
            emptyList(),
            emptyList(),
        )
    }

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

    /**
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

    val CallIncoming: ImageVector by lazy {
        build(
            "CallIncoming",
            true,
            listOf("M17 7 7 17", "M15 17H7V9"),
            emptyList(),
            emptyList(),
        )
    }

    val CallMissed: ImageVector by lazy {
        build(
            "CallMissed",
            true,
            listOf("M4.5 8l7.5 7.5L19.5 8", "M4.5 12.5V8H9"),
            emptyList(),
            emptyList(),
        )
    }

    val CallOutgoing: ImageVector by lazy {
        build(
            "CallOutgoing",
            true,
            listOf("M7 17 17 7", "M9 7h8v8"),
            emptyList(),
            emptyList(),
        )
    }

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

    /**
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

    val ChevronEnd: ImageVector by lazy {
        build(
            "ChevronEnd",
            true,
            listOf("M9.5 6l6 6-6 6"),
            emptyList(),
            emptyList(),
        )
    }

    val Close: ImageVector by lazy {
        build(
            "Close",
            false,
            listOf("M6 6l12 12", "M18 6 6 18"),
            emptyList(),
            emptyList(),
        )
    }

    /**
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
}
