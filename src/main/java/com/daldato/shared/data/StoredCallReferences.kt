/*
 * Groups a call's recording, transcript and summary references into one serializable value, where
 * any of the three may be null.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.RecordingRef
import com.daldato.shared.domain.SummaryRef
import com.daldato.shared.domain.TranscriptRef
import kotlinx.serialization.Serializable

@Serializable
internal data class StoredCallReferences(
    val recording: RecordingRef?,
    val transcript: TranscriptRef?,
    val summary: SummaryRef?
)
