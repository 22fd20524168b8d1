package com.daldato.ui.media

import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.UploadStatus

import kotlin.ranges.coerceIn
import kotlin.text.substringAfter
import kotlin.text.substringAfterLast
import kotlin.text.substringBefore

/**
 * Render-facing media state, mapped from a shared-domain [MediaRef].
 * [boundedAspect] and [typeLabel] have custom getters and are recomputed on every read.
 */
data class MediaUi(
    val id: String,
    val type: MediaType,
    val mimeType: String,
    val sizeBytes: Long,
    val width: Int?,
    val height: Int?,
    val durationMs: Long?,
    val uploadStatus: UploadStatus,
) {
    /** Render aspect bounded to [0.5, 2.0]; 4:3 when the dimensions are missing or invalid. */
    val boundedAspect: Float
        get() {
            val w = width
            val h = height
            // Missing, zero or negative sizes return 4:3 before the division, so there is no
            // Infinity or NaN.
            if (w == null || h == null || w <= 0 || h <= 0) return 4f / 3f
            // For example, 4000x1000 gives 4.0, clamped to 2.0, while 1080x1920 gives 0.5625 and
            // is kept.
            return (w.toFloat() / h.toFloat()).coerceIn(0.5f, 2.0f)
        }

    /**
     * Short type badge ("JPG", "MP4", ...) derived from the MIME subtype and capped at 8 characters.
     */
    val typeLabel: String
        get() {
            // For example, "image/jpeg; q=1" gives "jpeg" and "application/vnd.ms-excel" gives
            // "ms-excel". A type with no '/' gives an empty label.
            val sub = mimeType.substringAfter('/', "").substringBefore(';').substringAfterLast('.')
            // For example, "x-matroska" becomes "X-MATROS".
            return sub.uppercase().take(8)
        }

    companion object {
        fun from(ref: MediaRef): MediaUi = MediaUi(
            id = ref.mediaId.value,
            type = ref.type,
            mimeType = ref.mimeType,
            sizeBytes = ref.sizeBytes,
            width = ref.width,
            height = ref.height,
            durationMs = ref.durationMs,
            uploadStatus = ref.uploadStatus,
        )
    }
}
