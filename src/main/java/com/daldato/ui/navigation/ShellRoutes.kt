/*
 * Composables that each fill one navigation destination. They read path arguments from the current
 * back-stack entry and take view models from AndroidScreens or build one from AppContainer. They
 * turn screen callbacks into NavHostController navigate and popBackStack calls. Chat and chat-info
 * routes choose a private-group screen when a group client exists and the conversation is of type
 * GROUP, and a plain screen otherwise. When no chat can be opened, the text goes out through the
 * caller's showMessage.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.calls.conversationForCall
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.createChatDetailViewModel
import com.daldato.ui.groups.GroupWords
import com.daldato.ui.groups.NewConversationSheet
import com.daldato.ui.groups.PrivateGroupConversation
import com.daldato.ui.groups.PrivateGroupCreation
import com.daldato.ui.groups.PrivateGroupInfo
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.AccountSwitchButton
import com.daldato.ui.screens.CallsListRoute
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.screens.ContactDetailsRoute
import com.daldato.ui.screens.ContactsListRoute
import com.daldato.ui.screens.VayaRoute
import com.daldato.ui.settings.SettingsHomeContent
import com.daldato.ui.settings.SettingsSection
import com.daldato.ui.viewmodel.CallLogItemUi
import com.daldato.ui.screens.CallRecordRoute as CallRecordScreen
import com.daldato.ui.screens.ChatInfoRoute as ChatInfoScreen
import com.daldato.ui.screens.CommunitiesRoute as CommunitiesScreen
import com.daldato.ui.screens.SettingsSectionRoute as SettingsSectionScreen

// The destinations SaatvaNavHost registers, each joined to the screen that stands for it.

/** The path argument [key] of the destination being composed. */
@Composable
private fun routeArgument(key: String): String =
    checkNotNull((LocalViewModelStoreOwner.current as NavBackStackEntry).arguments?.getString(key))

/**
 * The chat list with its top bar and new-conversation sheet. Group photos are fetched while the
 * list is shown and zeroed when it leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatsRoute(groupClient: PrivateGroupClient?, screens: AndroidScreens, controller: NavHostController) {
    // The photos live as one map inside State, so replacing the whole map recomposes the list.
    // GroupPhotoSync writes it and GroupPhotosDisposeEffect receives it.
    val groupPhotos = remember { mutableStateOf<Map<ConversationId, ByteArray>>(emptyMap()) }
    // This is a plain remembered map, not State, so writing to it causes no recomposition. It
    // outlives a restart of the sync effect for as long as this route stays composed.
    val groupPhotoVersions = remember { mutableMapOf<ConversationId, String>() }
    // Whether the new-conversation sheet is open. ComposingOnAction sets it and ComposingOffAction
    // clears it.
    val composing = remember { mutableStateOf(false) }
    // Keyed on screens, so the load restarts only when a different AndroidScreens instance
    // arrives.
    LaunchedEffect(screens) { LoadConversationsEffect(screens).run() }
    // Keyed on groupClient. A new or null client cancels the running sync and starts another that
    // uses the same two maps.
    LaunchedEffect(groupClient) { GroupPhotoSync(groupClient, screens, groupPhotoVersions, groupPhotos).run() }
    // Keyed on Unit, so the dispose side runs only when the route leaves composition, not on
    // recomposition.
    DisposableEffect(Unit, effect = GroupPhotosDisposeEffect(groupPhotos))
    Column(Modifier.fillMaxSize()) {
        // The title and action content are shared lambdas, and the action only opens the sheet.
        TopAppBar(
            title = chatsTopBarTitle,
            actions = { IconButton(onClick = ComposingOnAction(composing), content = chatsTopBarAction) },
        )
        // ChatsPageContent is built on each recomposition and its invoke() draws the page body. It
        // receives the groupPhotos State itself rather than its current map.
        with(ChatsPageContent(screens, controller, groupPhotos)) { invoke() }
    }
    // The sheet sits outside the Column, so it is not laid out within the page. It shows only
    // while composing is true.
    if (composing.value) {
        // Group and Communities push their routes on top of the chat list, and onDismiss clears
        // composing.
        NewConversationSheet(
            onDismiss = ComposingOffAction(composing),
            onChat = ContactsNavigationAction(controller),
            onGroup = { controller.navigate(NavRoutes.NEW_GROUP) },
            onCommunities = { controller.navigate(NavRoutes.COMMUNITIES) },
        )
    }
}

/** A created group opens in place of the creation flow. */
@Composable
internal fun NewGroupRoute(groupClient: PrivateGroupClient?, controller: NavHostController, showMessage: (String) -> Unit) {
    // onBack only pops the creation flow. The trailing lambda receives the creation outcome, with
    // its id and photo result.
    PrivateGroupCreation(groupClient, onBack = { controller.popBackStack() }) { outcome ->
        if (outcome.photoFailed) showMessage(GroupWords.photoFailed)
        // popUpTo NEW_GROUP inclusive removes the creation screen before pushing the chat. A stack
        // CHATS → NEW_GROUP becomes CHATS → chat, so Back from the new group skips the finished
        // flow.
        controller.navigate(NavRoutes.chatDetail(outcome.id.value)) {
            popUpTo(NavRoutes.NEW_GROUP) { inclusive = true }
        }
    }
}

/** Opens the one-to-one chat with a call's other party, or says that none exists. */
@Composable
private fun messageCaller(screens: AndroidScreens, controller: NavHostController, showMessage: (String) -> Unit): (CallLogItemUi) -> Unit {
    // Both lists are collected here, so the returned lambda captures the values current at each
    // recomposition.
    val contacts by screens.contacts.contacts.collectAsState()
    val conversations by screens.chats.conversations.collectAsState()
    // Because navigate returns Unit, the elvis branch runs only when conversationForCall yields
    // null, and it then reports new_chat_unavailable.
    return { item ->
        conversationForCall(item, contacts, conversations)
            ?.let { controller.navigate(NavRoutes.chatDetail(it.value)) }
            ?: showMessage(Strings.new_chat_unavailable)
    }
}

/**
 * The call log with no selected call. Tapping a call opens its record, and messaging goes through
 * messageCaller.
 */
@Composable
internal fun CallsRoute(screens: AndroidScreens, showMessage: (String) -> Unit, controller: NavHostController) {
    CallsListRoute(
        vm = screens.calls,
        selectedId = null,
        onSelect = { controller.navigate(NavRoutes.callRecord(it.value)) },
        onUnavailable = showMessage,
        onMessage = messageCaller(screens, controller, showMessage),
    )
}

/**
 * The contact list. Messaging a contact opens its existing conversation, or reports
 * new_chat_unavailable when ChatPresentation finds none.
 */
@Composable
internal fun ContactsRoute(screens: AndroidScreens, showMessage: (String) -> Unit, controller: NavHostController) {
    // Collected so that onMessage matches the contact against the current conversation list.
    val conversations by screens.chats.conversations.collectAsState()
    ContactsListRoute(
        vm = screens.contacts,
        selectedId = null,
        onSelect = { controller.navigate(NavRoutes.contactDetail(it.value)) },
        onMessage = { contact ->
            ChatPresentation.conversationFor(contact, conversations)
                ?.let { controller.navigate(NavRoutes.chatDetail(it.value)) }
                ?: showMessage(Strings.new_chat_unavailable)
        },
        onUnavailable = showMessage,
    )
}

/** The settings home, below the account switcher. */
@Composable
internal fun SettingsRoute(screens: AndroidScreens, controller: NavHostController) {
    // The account switcher is stacked above the settings list in one full-size column.
    Column(Modifier.fillMaxSize()) {
        AccountSwitchButton()
        // section = null asks for the home list, and each opened entry is pushed as a
        // settingsSection route.
        SettingsHomeContent(section = null, onOpen = { controller.navigate(NavRoutes.settingsSection(it)) })
    }
}

/**
 * A conversation: private groups open through their client, every other conversation as a plain
 * chat that can be deleted from its menu.
 */
@Composable
internal fun ChatRoute(groupClient: PrivateGroupClient?, container: AppContainer, screens: AndroidScreens, controller: NavHostController) {
    // routeArgument casts the ViewModelStoreOwner to NavBackStackEntry and throws when the id
    // argument is missing. This route therefore works only inside a NavHost destination.
    val id = ConversationId(routeArgument(NavRoutes.ARG_CONVERSATION_ID))
    // Keyed on id, so a different conversation gets a fresh view model while the same id keeps its
    // own across recompositions.
    val vm = remember(id) {
        createChatDetailViewModel(container.repositories, id, screens.deviceId, container.backgroundScope, container.secureSender)
    }
    // The conversation itself holds its type, so a group just made opens as a group too.
    val conversation by vm.conversation.collectAsState()
    // Both branches use the same info route.
    val onInfo = { controller.navigate(NavRoutes.chatInfo(id.value)) }
    // Until the conversation loads its value is null, so the plain chat shows first. Once it
    // reports GROUP and a client exists, the screen switches to the group view.
    if (groupClient != null && conversation?.type == ConversationType.GROUP) {
        PrivateGroupConversation(vm, id, groupClient, onBack = { controller.popBackStack() }, onInfo = onInfo)
    } else {
        // Deleting removes the conversation through the chat-list view model and then pops this
        // route. enterSends is fixed to false for this screen.
        ChatDetailRoute(
            vm = vm,
            onBack = { controller.popBackStack() },
            onOpenInfo = onInfo,
            enterSends = false,
            onDeleteChat = {
                screens.chats.deleteConversation(id)
                controller.popBackStack()
            },
        )
    }
}

/** Group info for private groups; leaving one returns to the chat list. */
@Composable
internal fun ChatInfoRoute(groupClient: PrivateGroupClient?, container: AppContainer, screens: AndroidScreens, controller: NavHostController) {
    // The same argument rule as ChatRoute applies: a missing id throws.
    val id = ConversationId(routeArgument(NavRoutes.ARG_CONVERSATION_ID))
    val conversations by screens.chats.conversations.collectAsState()
    // Unlike ChatRoute, this reads the type from the chat list. An id not yet in that list falls
    // through to the plain info screen.
    if (groupClient != null && conversations.firstOrNull { it.conversationId == id }?.type == ConversationType.GROUP) {
        // The trailing lambda pops back to CHATS but keeps CHATS itself, so both the info screen
        // and the chat under it are removed.
        PrivateGroupInfo(groupClient, id, onBack = { controller.popBackStack() }) {
            controller.popBackStack(NavRoutes.CHATS, inclusive = false)
        }
        // The early return means a group never reaches the view model creation below.
        return
    }
    // This view model is separate from ChatRoute's, because each destination remembers its own.
    val vm = remember(id) {
        createChatDetailViewModel(container.repositories, id, screens.deviceId, container.backgroundScope, container.secureSender)
    }
    ChatInfoScreen(vm = vm, onBack = { controller.popBackStack() })
}

@Composable
internal fun AssistantRoute(controller: NavHostController) {
    // Back is the only action handed to this screen.
    VayaRoute(onBack = { controller.popBackStack() })
}

@Composable
internal fun CommunitiesRoute(controller: NavHostController) {
    // Back is the only action handed to this screen.
    CommunitiesScreen(onBack = { controller.popBackStack() })
}

/**
 * A settings section, named by its enum name in the route; its data loads on opening, and its
 * backup list again on each change the runtime reports (a backup made, for one).
 */
@Composable
internal fun SettingsSectionRoute(screens: AndroidScreens, controller: NavHostController) {
    // valueOf throws IllegalArgumentException when the argument names no SettingsSection entry.
    val section = SettingsSection.valueOf(routeArgument(NavRoutes.ARG_SECTION))
    // Keyed on section, so the data loads once per opened section and again if the section
    // changes.
    LaunchedEffect(section) { screens.settings.load() }
    // This is null when screens.revision is null. The effect below then runs just once, with a
    // null key.
    val revision = screens.revision?.collectAsState()?.value
    // Each distinct revision value restarts this effect and reloads the backups. Like the effect
    // above, it also runs on first composition.
    LaunchedEffect(revision) { screens.settings.loadBackups() }
    // Both loads go through the same screens.settings view model that this screen renders.
    SettingsSectionScreen(vm = screens.settings, section = section, onBack = { controller.popBackStack() })
}

@Composable
internal fun ContactRoute(screens: AndroidScreens, controller: NavHostController) {
    // The contact view model is shared with the list, and opening a conversation pushes its chat
    // route.
    ContactDetailsRoute(
        vm = screens.contacts,
        chatsVm = screens.chats,
        contactId = ContactId(routeArgument(NavRoutes.ARG_CONTACT_ID)),
        onBack = { controller.popBackStack() },
        onOpenConversation = { controller.navigate(NavRoutes.chatDetail(it.value)) },
    )
}

@Composable
internal fun CallRecordRoute(screens: AndroidScreens, controller: NavHostController, showMessage: (String) -> Unit) {
    // Reuses messageCaller, so messaging from a call record behaves the same as messaging from the
    // call list.
    CallRecordScreen(
        vm = screens.calls,
        callId = CallId(routeArgument(NavRoutes.ARG_CALL_ID)),
        onBack = { controller.popBackStack() },
        onMessage = messageCaller(screens, controller, showMessage),
    )
}
