/*
 * Shows the chat list inside a column and turns its callbacks into calls on the shared navigation
 * controller. Because the group photo map is read from state during composition, replacing that
 * map recomposes the list.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.screens.ChatsListRoute

internal data class ChatsPageContent(
    private val screens: AndroidScreens,
    private val navController: NavHostController,
    private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>,
) {
    @Composable
    fun ColumnScope.invoke() {
        // The second positional argument is passed as null. Opening a chat navigates to the detail
        // route built from the conversation id's raw value.
        ChatsListRoute(
            vm = screens.chats,
            null,
            onOpen = { id ->
                navController.navigate(NavRoutes.chatDetail(id.value))
            },
            onOpenAssistant = { navController.navigate("assistant") },
            onOpenCommunities = { navController.navigate("communities") },
            groupPhotos = groupPhotos.value,
        )
    }
}
