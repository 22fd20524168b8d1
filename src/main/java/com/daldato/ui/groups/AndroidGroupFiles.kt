/*
 * Provides an Android implementation of GroupPlatformFiles to the composables below it through
 * LocalGroupFiles, backed by the system document picker and document creator. choose and save
 * store the caller's callback (and, for saving, the file) in remembered state and then launch the
 * matching activity. The launcher's result handler takes and clears that state, reads or writes
 * the bytes on Dispatchers.IO inside runCatching, and passes the Result to the stored callback.
 * Each state slot holds one pending request, so a second call before the first result arrives
 * replaces the earlier callback.
 */
package com.daldato.ui.groups

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.ui.components.Avatar
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

@Composable
internal fun AndroidGroupFilesHost(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the pick callback between choose and the picker result.
    val pending = remember { mutableStateOf<((Result<GroupPickedFile>) -> Unit)?>(null) }
    // Set by choose and read on the IO thread when the result arrives, so it decides whether the
    // bytes are treated as a photo or as an attachment.
    val imageOnly = remember { mutableStateOf(false) }
    val pendingSave = remember { mutableStateOf<GroupPickedFile?>(null) }
    val pendingSaveResult = remember { mutableStateOf<((Result<Unit>) -> Unit)?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val callback = pending.value
        pending.value = null
        // The callback is cleared before this check, so a cancelled pick (null uri) drops it and
        // the caller never receives a Result.
        if (uri == null || callback == null) return@rememberLauncherForActivityResult
        scope.launch {
            val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                runCatching {
                    val out = ByteArrayOutputStream()
                    // Read at most 4 MiB and wipe the transfer buffer afterwards.
                    context.contentResolver.openInputStream(uri).use { input ->
                        require(input != null)
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer); if (read < 0) break
                            // The size is checked before each write, so exactly 4 MiB passes and
                            // one byte more fails the whole pick through runCatching.
                            require(out.size() + read <= 4 * 1024 * 1024)
                            out.write(buffer, 0, read)
                        }
                        buffer.fill(0)
                    }
                    val bytes = out.toByteArray()
                    require(bytes.isNotEmpty())
                    if (imageOnly.value) {
                        // Photos are downsampled to at most 1024 px per edge and re-encoded as JPEG.
                        try {
                            // A bounds-only decode reads the dimensions without allocating pixels;
                            // outWidth stays non-positive for undecodable data, and the Long
                            // product avoids Int overflow in the 40-million-pixel limit.
                            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }; BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds); require(bounds.outWidth > 0 && bounds.outHeight > 0 && bounds.outWidth.toLong() * bounds.outHeight <= 40_000_000L)
                            // inSampleSize starts at 0, which is treated as 1, and doubles until
                            // both edges fit; for example, 4000x3000 gives 4000, then 2000, then
                            // 1000 by 750, so the sample size is 4.
                            val sample = BitmapFactory.Options().apply { while (bounds.outWidth / inSampleSize.coerceAtLeast(1) > 1024 || bounds.outHeight / inSampleSize.coerceAtLeast(1) > 1024) inSampleSize = inSampleSize.coerceAtLeast(1) * 2 }
                            // The decoded bitmap is recycled in finally whether or not compression
                            // succeeds; only the JPEG bytes leave this block.
                            val decoded = checkNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size, sample)); try { val jpeg = ByteArrayOutputStream(); check(decoded.compress(Bitmap.CompressFormat.JPEG, 85, jpeg)); GroupPickedFile(jpeg.toByteArray(), "image/jpeg", "group-photo.jpg") } finally { decoded.recycle() }
                        } finally { bytes.fill(0) }
                    } else {
                        // Strip path separators and control characters from the display name.
                        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null).use { cursor -> if (cursor?.moveToFirst() == true) cursor.getString(0) else null } ?: "Attachment"
                        // getType can return null for providers that report no type.
                        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
                        // take(120) caps the length, and ifBlank restores the fallback when
                        // filtering removed every character.
                        GroupPickedFile(bytes, mime, name.filter { it != '/' && it != '\\' && !it.isISOControl() }.take(120).ifBlank { "Attachment" })
                    }
                }
            }
            callback(result)
        }
    }
    val writer = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val file = pendingSave.value; val callback = pendingSaveResult.value; pendingSave.value = null; pendingSaveResult.value = null
        if (file == null) return@rememberLauncherForActivityResult
        // The file's bytes are zeroed after the attempt whatever the outcome, even on cancel,
        // while the callback runs only when a uri was returned.
        scope.launch { val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { runCatching { require(uri != null); context.contentResolver.openOutputStream(uri).use { require(it != null); it.write(file.bytes); it.flush() } } }; file.bytes.fill(0); if (uri != null && callback != null) callback(result) }
    }
    // Picture reuses the photo checks with a 512 px edge limit and caches per ByteArray instance;
    // if the image fails the checks or cannot be decoded, it falls back to the group Avatar.
    val files = remember(picker, writer) { object : GroupPlatformFiles { @Composable override fun Back(enabled: Boolean, action: () -> Unit) { BackHandler(enabled, action) }; override fun choose(photo: Boolean, result: (Result<GroupPickedFile>) -> Unit) { imageOnly.value = photo; pending.value = result; picker.launch(arrayOf(if (photo) "image/*" else "*/*")) }; override fun save(file: GroupPickedFile, result: (Result<Unit>) -> Unit) { pendingSave.value = file; pendingSaveResult.value = result; writer.launch(file.name) }; @Composable override fun Picture(bytes: ByteArray, modifier: Modifier) { val bitmap = remember(bytes) { val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }; BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds); if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth.toLong() * bounds.outHeight > 40_000_000L) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { while (bounds.outWidth / inSampleSize.coerceAtLeast(1) > 512 || bounds.outHeight / inSampleSize.coerceAtLeast(1) > 512) inSampleSize = inSampleSize.coerceAtLeast(1) * 2 })?.asImageBitmap() }; if (bitmap != null) Image(bitmap, null, modifier.clip(CircleShape), contentScale = ContentScale.Crop) else Avatar("Group", modifier = modifier, isGroup = true) } } }
    CompositionLocalProvider(LocalGroupFiles provides files) { content() }
}
