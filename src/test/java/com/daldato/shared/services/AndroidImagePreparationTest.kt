/*
 * Writes a 400x200 PNG to a temp file and checks that AndroidImagePreparation scales it down to
 * 100x50 as a PNG whose bytes decode to the reported width. A Robolectric shadow sends byte-array
 * decoding through the stream decoder so that the MIME type is reported.
 */
package com.daldato.shared.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.PreparedImageFormat
import java.awt.image.BufferedImage
import java.io.File
import java.io.InputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** Robolectric's legacy decoder reports the MIME type only for streams; byte arrays go that way. */
@Implements(BitmapFactory::class)
class StreamDecodingBitmapFactory {
    companion object {
        /**
         * Wraps the slice from offset for length bytes as a stream and calls
         * ShadowBitmapFactory.decodeStream with no padding rect and the caller's options.
         */
        @JvmStatic @Implementation
        fun decodeByteArray(data: ByteArray, offset: Int, length: Int, options: BitmapFactory.Options?): Bitmap? =
            ReflectionHelpers.callStaticMethod(
                ShadowBitmapFactory::class.java, "decodeStream", from(InputStream::class.java, data.inputStream(offset, length)),
                from(Rect::class.java, null), from(BitmapFactory.Options::class.java, options))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StreamDecodingBitmapFactory::class])
class AndroidImagePreparationTest {
    @Test
    fun imageIsScaledDownForSending() = runBlocking {
        val file = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A blank RGB image, 400 wide and 200 high.
        ImageIO.write(BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file)
        val image = AndroidImagePreparation()
            .prepare(file, ImagePreparationPolicy(100, 400L * 200, PreparedImageFormat.PNG, 90)).getOrThrow()
        // The long side of 400 is cut to 100 and the 2:1 ratio is kept, giving 100x50 as
        // image/png.
        assertEquals(listOf("image/png", "100", "50"), listOf(image.mime, "${image.width}", "${image.height}"))
        // Decodes the output bytes again to check that the reported width matches the actual
        // image.
        assertEquals(image.width, ImageIO.read(image.bytes.inputStream()).width)
    }
}
