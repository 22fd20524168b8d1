package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.PrivateGroupClient

/**
 * On every group change event, re-fetches the photo of each non-archived group whose current
 * `photoVersion` differs from the one last loaded. The bytes being replaced are zeroed first.
 */
internal data class GroupPhotoSync(
    private val client: PrivateGroupClient?,
    private val screens: AndroidScreens,
    private val groupPhotoVersions: MutableMap<ConversationId, String>,
    private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>,
) {
    suspend fun run() {
        // Without a client, this returns at once and no change events are ever collected.
        val c = client
            ?: return
        c.changes.collect {
            val groups = screens.chats.conversations.value.filter { it.type == ConversationType.GROUP && !it.archived }
            for (g in groups) {
                val cid = g.conversationId
                val profile = c.profile(cid).getOrNull()
                    ?: continue
                val version = profile.photoVersion
                    ?: continue
                // A failed profile or photo fetch leaves the stored version unchanged, so the next
                // change event retries it.
                if (groupPhotoVersions[cid] == version) continue
                val bytes = c.photoBytes(cid).getOrNull()
                    ?: continue
                // The old array is zeroed in place before the map is swapped, so any holder of the
                // previous map sees zeros.
                groupPhotos.value[cid]?.fill(0)
                groupPhotos.value = groupPhotos.value + (cid to bytes)
                // The version is stored only after the bytes are in the map.
                groupPhotoVersions[cid] = version
            }
        }
    }
}
