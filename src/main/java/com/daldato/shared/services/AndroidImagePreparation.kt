/*
 * Reads a PNG or JPEG file, checks its header against the policy's pixel limit, decodes it,
 * shrinks it to fit the maximum dimension and re-encodes it in the policy's format, returning the
 * bytes with their final size. The work runs on the IO dispatcher. Nested finally blocks wipe and
 * release the input bytes, both bitmaps and the output buffer in reverse order of creation. Errors
 * come back as Result failures: require failures become INVALID_INPUT, other exceptions become
 * STORAGE_FAILURE, and cancellation is rethrown.
 */
package com.daldato.shared.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.PreparedImage
import com.daldato.shared.domain.PreparedImageFormat
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Android image metadata inspection and bitmap preparation. */
class AndroidImagePreparation : LocalImagePreparation {
    override suspend fun prepare(file: File, policy: ImagePreparationPolicy): Result<PreparedImage> = try {
        Result.success(withContext(Dispatchers.IO) {
            val input = boundedImageInput(file)
            try {
                // A bounds-only decode reads the dimensions and MIME type without allocating
                // pixels, so the pixel limit is checked before the full decode.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(input, 0, input.size, bounds)
                require(bounds.outMimeType in setOf("image/png", "image/jpeg"))
                // The product is taken as Long so huge images cannot overflow Int; for example,
                // 50000×50000 is 2.5 billion, which is above Int.MAX_VALUE.
                require(
                    bounds.outWidth > 0 && bounds.outHeight > 0 &&
                        bounds.outWidth.toLong() * bounds.outHeight <= policy.maxPixels
                )
                // The bitmap is decoded as mutable so eraseColor can clear its pixels before
                // recycling.
                val original = BitmapFactory.decodeByteArray(
                    input, 0, input.size, BitmapFactory.Options().apply { inMutable = true }
                ) ?: error("Required value was null.")
                try {
                    // JPEG output has no alpha channel, so an image that has alpha is rejected
                    // when the target is JPEG.
                    require(policy.format != PreparedImageFormat.JPEG || original.hasAlpha().not())
                    // The scale is capped at 1.0, so images are never enlarged; with maxDimension
                    // 2048, a 4000×3000 image gets scale 0.512 and becomes 2048×1536.
                    val scale = minOf(1.0, policy.maxDimension.toDouble() / maxOf(original.width, original.height))
                    // The floor of 1 stops a very thin image from being truncated to zero width or
                    // height.
                    val width = maxOf(1, (original.width * scale).toInt())
                    val height = maxOf(1, (original.height * scale).toInt())
                    val scaled = Bitmap.createScaledBitmap(original, width, height, true)
                    try {
                        val buffer = SensitiveImageOutput()
                        try {
                            val compressed = scaled.compress(
                                if (policy.format == PreparedImageFormat.PNG) Bitmap.CompressFormat.PNG
                                else Bitmap.CompressFormat.JPEG,
                                policy.jpegQuality,
                                buffer
                            )
                            // A false result from compress throws IllegalStateException, which is
                            // reported as STORAGE_FAILURE.
                            check(compressed)
                            PreparedImage(
                                bytes = buffer.toByteArray(),
                                mime = if (policy.format == PreparedImageFormat.PNG) "image/png" else "image/jpeg",
                                width = width,
                                height = height
                            )
                        } finally {
                            buffer.close()
                        }
                    } finally {
                        // The identity check keeps a bitmap that createScaledBitmap returned
                        // unchanged from being recycled twice.
                        if (scaled !== original) {
                            if (scaled.isMutable) scaled.eraseColor(Color.TRANSPARENT)
                            scaled.recycle()
                        }
                    }
                } finally {
                    if (original.isMutable) original.eraseColor(Color.TRANSPARENT)
                    original.recycle()
                }
            } finally { input.fill(0) }
        })
    } catch (error: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation propagates and is not reported
        // as a failure.
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (error: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (error: Exception) {
        // This case covers a null full decode and a failed compress.
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}
