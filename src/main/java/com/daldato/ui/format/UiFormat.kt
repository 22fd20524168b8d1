/*
 * Formats instants and dates as short local-time labels: padded clock times,
 * day/month/two-digit-year dates, relative day labels and elapsed durations. Each instant is
 * turned into a calendar date in the given zone, which defaults to the system zone, so the output
 * depends on that zone.
 */
package com.daldato.ui.format

import com.daldato.ui.localization.Strings

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

/**
 * Small local-time formatting and day grouping helpers.
 */
object UiFormat {
    /**
     * Pads only values below 10, so 7 gives "07" and 123 stays "123".
     */
    private fun two(n: Int): String = if (n < 10) "0$n" else "$n"

    fun clock(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        return "${two(t.hour)}:${two(t.minute)}"
    }

    /**
     * Keeps only the last two digits of the year, so 5 March 2005 gives "05/03/05".
     */
    fun shortDate(date: LocalDate): String =
        "${two(date.dayOfMonth)}/${two(date.monthNumber)}/${two(date.year % 100)}"

    fun shortDateTime(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val d = instant.toLocalDateTime(zone).date
        return "${shortDate(d)} ${clock(instant, zone)}"
    }

    /** List timestamp: time today, "Yesterday", or date. */
    fun listTimestamp(
        instant: Instant,
        now: Instant = Clock.System.now(),
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): String {
        val date = instant.toLocalDateTime(zone).date
        val today = now.toLocalDateTime(zone).date
        // Counts whole calendar days from the item's date to today, so 23:30 yesterday against
        // 00:10 today gives 1 even though only 40 minutes passed.
        val deltaDays = date.daysUntil(today)
        return when {
            // Zero or negative means today or a later date, which shows the time instead of a day
            // label.
            deltaDays <= 0 -> clock(instant, zone)
            deltaDays == 1 -> Strings.yesterday
            else -> shortDate(date)
        }
    }

    /** Day header: "Today", "Yesterday", or date. */
    fun dayHeader(
        instant: Instant,
        now: Instant = Clock.System.now(),
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): String {
        val date = instant.toLocalDateTime(zone).date
        val today = now.toLocalDateTime(zone).date
        val deltaDays = date.daysUntil(today)
        return when {
            deltaDays <= 0 -> Strings.today
            deltaDays == 1 -> Strings.yesterday
            else -> shortDate(date)
        }
    }

    fun isSameDay(a: Instant, b: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): Boolean =
        a.toLocalDateTime(zone).date == b.toLocalDateTime(zone).date

    /** Duration as m:ss (or h:mm:ss past an hour). */
    fun duration(millis: Long): String {
        // Negative input becomes zero and leftover milliseconds are dropped; 3,725,000 ms gives
        // 3725 s, which is 1 h 2 min 5 s and prints as "1:02:05".
        val totalSeconds = if (millis < 0) 0 else millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        // Hours are never padded, and minutes are only padded when hours are shown, so 65,000 ms
        // gives "1:05".
        return if (hours > 0) {
            "$hours:${two(minutes.toInt())}:${two(seconds.toInt())}"
        } else {
            "$minutes:${two(seconds.toInt())}"
        }
    }
}
