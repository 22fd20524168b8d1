package com.daldato.ui.localization

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Compose Multiplatform string resources, in the shape the resources plugin generates: each entry
 * points at its record (`string|key|base64 text`) in [STRINGS], by byte offset and size.
 */
@OptIn(InternalResourceApi::class)
object Res {
    private const val STRINGS = "composeResources/com.daldato.ui.localization/values/strings.commonMain.cvr"

    private fun resource(key: String, offset: Long, size: Long) =
        StringResource("string:$key", key, setOf(ResourceItem(emptySet(), STRINGS, offset, size)))

    object string {
        val communities_action_leave = resource("communities_action_leave", 0, 52)
        val communities_attach_title_announcement = resource("communities_attach_title_announcement", 53, 77)
        val communities_invite_title = resource("communities_invite_title", 131, 52)
        val communities_subgroup_title = resource("communities_subgroup_title", 184, 54)
    }
}
