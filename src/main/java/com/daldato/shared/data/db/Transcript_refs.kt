/*
 * Carries one transcript record as immutable values: its text, diarization data, source and
 * engine, with a toString that puts each field on its own line.
 */
package com.daldato.shared.data.db

data class Transcript_refs(
    val transcript_id: String,
    val source_id: String,
    val source_type: String,
    val language: Long,
    val full_text: String,
    val diarization_speakers: String,
    val diarization_segments: String,
    val created_at: Long,
    val engine: String,
    val editable: Long
) {
    /**
     * trimMargin drops everything up to and including each leading pipe, so printed lines start at
     * the bracket or the two-space indent.
     */
    override fun toString(): String = """
  |Transcript_refs [
  |  transcript_id: $transcript_id
  |  source_id: $source_id
  |  source_type: $source_type
  |  language: $language
  |  full_text: $full_text
  |  diarization_speakers: $diarization_speakers
  |  diarization_segments: $diarization_segments
  |  created_at: $created_at
  |  engine: $engine
  |  editable: $editable
  |]
  """.trimMargin()
}
