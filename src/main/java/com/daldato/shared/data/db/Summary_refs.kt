/*
 * Holds one stored summary record: its id, the source ids as one string, the text, a Double
 * confidence, the model version, and Long mode, creation time and origin values. equals and
 * hashCode are written out field by field.
 */
package com.daldato.shared.data.db

data class Summary_refs(
    val summary_id: String,
    val source_ids: String,
    val content: String,
    val confidence: Double,
    val model_version: String,
    val mode: Long,
    val created_at: Long,
    val origin: Long,
) {
  override fun toString(): String = """
  |Summary_refs [
  |  summary_id: $summary_id
  |  source_ids: $source_ids
  |  content: $content
  |  confidence: $confidence
  |  model_version: $model_version
  |  mode: $mode
  |  created_at: $created_at
  |  origin: $origin
  |]
  """.trimMargin()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Summary_refs) return false
    if (summary_id != other.summary_id) return false
    if (source_ids != other.source_ids) return false
    if (content != other.content) return false
    // compareTo, unlike ==, treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps
    // equals in step with confidence.hashCode below.
    if (confidence.compareTo(other.confidence) != 0) return false
    if (model_version != other.model_version) return false
    if (mode != other.mode) return false
    if (created_at != other.created_at) return false
    if (origin != other.origin) return false

    return true
  }

  override fun hashCode(): Int {
    var result = summary_id.hashCode()
    result = 31 * result + source_ids.hashCode()
    result = 31 * result + content.hashCode()
    result = 31 * result + confidence.hashCode()
    result = 31 * result + model_version.hashCode()
    result = 31 * result + mode.hashCode()
    result = 31 * result + created_at.hashCode()
    result = 31 * result + origin.hashCode()

    return result
  }
}
