package com.daldato.ui.groups

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Zeroes the same array in place, so other holders of it also see zeros. A null photo is skipped.
 */
class PrivateGroupInfoPhotoDispose(
    private val photo: MutableState<ByteArray?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Wipe the picked photo bytes when leaving the screen.
        getPhoto(photo)?.fill(
            element = 0,
        )
    }
}
