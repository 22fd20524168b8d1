/*
 * Supplies a DisposableEffect body whose cleanup wipes the group photo arrays held in shared
 * state.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId

/** Zeroes the held group photo bytes when the effect leaves composition. */
internal data class GroupPhotosDisposeEffect(
    private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = object : DisposableEffectResult {
        override fun dispose() {
            // Each array is zeroed in place, and the map is left unchanged, so every entry remains
            // but holds only zeros.
            for (v in groupPhotos.value.values) v.fill(0)
        }
    }
}
