/*
 * Buckets a window width in dp into four classes that choose between a bottom bar and a rail.
 */
package com.daldato.ui.layout

enum class WidthClass {
    COMPACT, MEDIUM, EXPANDED, LARGE;

    val usesBottomBar: Boolean get() = this == COMPACT
    val railExpandedByDefault: Boolean get() = this == LARGE

    companion object {
        /**
         * Upper bounds are exclusive: 600f gives MEDIUM.
         */
        fun fromWidth(widthDp: Float): WidthClass = when {
            widthDp < 600f -> COMPACT
            widthDp < 840f -> MEDIUM
            widthDp < 1200f -> EXPANDED
            else -> LARGE
        }
    }
}
