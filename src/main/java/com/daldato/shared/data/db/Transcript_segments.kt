/*
 * Carries one timed piece of a transcript as immutable values, with nullable speaker fields and a
 * multi-line toString.
 */
package com.daldato.shared.data.db

data class Transcript_segments(
    val transcript_id: String,
    val segment_id: String,
    val start_ms: Long,
    val end_ms: Long,
    val speaker_id: String?,
    val speaker_name: String?,
    val text: String,
    val confidence: Double,
    val language: Long
) {
    /**
     * A null speaker_id or speaker_name prints as the word null, since string templates render
     * nulls that way.
     */
    override fun toString(): String = """
  |Transcript_segments [
  |  transcript_id: $transcript_id
  |  segment_id: $segment_id
  |  start_ms: $start_ms
  |  end_ms: $end_ms
  |  speaker_id: $speaker_id
  |  speaker_name: $speaker_name
  |  text: $text
  |  confidence: $confidence
  |  language: $language
  |]
  """.trimMargin()
}
