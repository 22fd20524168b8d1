/*
 * Connects view models to the stateless home screens. Each route collects the flows it needs with
 * collectAsState, so a new emission recomposes it. It then hands those values to a content
 * composable, along with callbacks that forward to view-model methods. Detail routes look their
 * item up by id and show LoadingState until it is found. Short notices raised by the screens are
 * kept in remembered local state per route, and the Vaya and Communities routes take their sources
 * from composition locals rather than a view model.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.calls.CallsHome
import com.daldato.ui.calls.CallRecordDetails
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.communities.CommunitiesContent
import com.daldato.ui.communities.CommunitiesLive
import com.daldato.ui.communities.LocalCommunityChoices
import com.daldato.ui.communities.LocalCommunityClient
import com.daldato.ui.components.LoadingState
import com.daldato.ui.contacts.ContactsCallbacks
import com.daldato.ui.contacts.ContactDetailsContent
import com.daldato.ui.contacts.ContactsListContent
import com.daldato.ui.localization.Strings
import com.daldato.ui.settings.SettingsData
import com.daldato.ui.settings.SettingsSectionContent
import com.daldato.ui.settings.SettingsSection
import com.daldato.ui.vaya.ChatsSpecialEntryHost
import com.daldato.ui.viewmodel.CallLogItemUi
import com.daldato.ui.viewmodel.CallsViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SettingsViewModel

@Composable
fun ContactsListRoute(
    vm: ContactsViewModel,
    selectedId: ContactId?,
    onSelect: (ContactId) -> Unit,
    onMessage: (Contact) -> Unit,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list shown is filteredContacts as the view model publishes it. Edits to the query go
    // back through setSearchQuery and are read here from searchQuery.
    val filtered by vm.filteredContacts.collectAsState()
    val query by vm.searchQuery.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()

    // The block toggle reads the contact's current flag: a blocked contact is unblocked and any
    // other is blocked. Retry reruns loadContacts.
    ContactsListContent(
        contacts = filtered,
        isLoading = loading,
        error = error,
        query = query,
        onQueryChange = vm::setSearchQuery,
        selectedId = selectedId,
        callbacks = ContactsCallbacks(
            onSelect = onSelect,
            onMessage = onMessage,
            onToggleBlocked = { c ->
                if (c.blocked) vm.unblockContact(c.contactId) else vm.blockContact(c.contactId)
            },
            onUnavailable = onUnavailable,
            onRetry = vm::loadContacts,
        ),
        modifier = modifier,
    )
}

@Composable
fun ContactDetailsRoute(
    vm: ContactsViewModel,
    chatsVm: ChatsViewModel,
    contactId: ContactId,
    onBack: (() -> Unit)?,
    onOpenConversation: (ConversationId) -> Unit,
    modifier: Modifier = Modifier,
) {
    val contacts by vm.contacts.collectAsState()
    val conversations by chatsVm.conversations.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    // Searches the full contacts list, not the filtered one, so a contact hidden by the current
    // search still opens. While the id is not in the list, only LoadingState is shown.
    val contact = contacts.firstOrNull { it.contactId == contactId }
    if (contact == null) {
        LoadingState(modifier)
        return
    }
    // A null id means there is no conversation yet. Message then sets the new_chat_unavailable
    // notice instead of navigating, and hasConversation passes the same fact to the screen.
    val conversationId = ChatPresentation.conversationFor(contact, conversations)
    // A null onBack becomes a no-op here, and onSelect does nothing on this screen.
    ContactDetailsContent(
        contact = contact,
        hasConversation = conversationId != null,
        onBack = onBack ?: {},
        callbacks = ContactsCallbacks(
            onSelect = {},
            onMessage = { c ->
                if (conversationId != null) onOpenConversation(conversationId)
                else notice = Strings.new_chat_unavailable
            },
            onToggleBlocked = { c ->
                if (c.blocked) vm.unblockContact(c.contactId) else vm.blockContact(c.contactId)
            },
            onUnavailable = { m -> notice = m },
            onRetry = vm::loadContacts,
        ),
        notice = notice,
        modifier = modifier,
    )
}

@Composable
fun CallsListRoute(
    vm: CallsViewModel,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
    showKeypadTab: Boolean = true,
) {
    val items by vm.items.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()

    // The caller's onUnavailable is passed as onNotice, so notices from the calls list are handled
    // by the caller rather than kept in this route.
    CallsHome(
        items = items,
        isLoading = loading,
        error = error,
        selectedId = selectedId,
        onSelect = onSelect,
        onMessage = onMessage,
        onRetry = vm::load,
        onNotice = onUnavailable,
        showKeypadTab = showKeypadTab,
        modifier = modifier,
    )
}

@Composable
fun CallRecordRoute(
    vm: CallsViewModel,
    callId: CallId,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
) {
    val items by vm.items.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    // findCall is a plain call, not a flow, so it is re-read whenever a change to items recomposes
    // the route. Both the domain Call and its UI row must exist, or LoadingState is shown.
    val call: Call? = vm.findCall(callId)
    val ui = items.firstOrNull { it.callId == callId }
    if (call == null || ui == null) {
        LoadingState(modifier)
        return
    }
    CallRecordDetails(
        call = call,
        item = ui,
        onBack = onBack,
        onUnavailable = { m -> notice = m },
        notice = notice,
        onMessage = onMessage,
        modifier = modifier,
    )
}

@Composable
fun SettingsSectionRoute(
    vm: SettingsViewModel,
    section: SettingsSection,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val devices by vm.devices.collectAsState()
    val blocked by vm.blocked.collectAsState()
    val backups by vm.backups.collectAsState()
    val consents by vm.consents.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    // Keyed by section, so moving to another section starts with no notice.
    var notice by remember(section) { mutableStateOf<String?>(null) }

    // The cognitive mode is recomputed from the consents on every recomposition through
    // effectiveCognitiveMode.
    val data = SettingsData(
        devices = devices,
        blocked = blocked,
        backups = backups,
        cognitiveMode = vm.effectiveCognitiveMode(consents),
        isLoading = loading,
        error = error,
    )
    SettingsSectionContent(
        section = section,
        data = data,
        onBack = onBack,
        onUnblock = vm::unblock,
        onUnavailable = { m -> notice = m },
        notice = notice,
        modifier = modifier,
    )
}

@Composable
fun VayaRoute(
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    ChatsSpecialEntryHost(onBack = onBack, modifier = modifier)
}

@Composable
fun CommunitiesRoute(
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val client = LocalCommunityClient.current
    // A community client from the composition local gives the live screen. The return keeps the
    // fallback below from also being drawn.
    if (client != null) {
        CommunitiesLive(
            client = client,
            choices = LocalCommunityChoices.current,
            onBack = onBack,
            modifier = modifier,
        )
        return
    }
    // Without a client, the static screen gets an empty list that is neither loading nor in error,
    // and opening a community does nothing.
    CommunitiesContent(
        communities = emptyList(),
        isLoading = false,
        error = null,
        onOpenCommunity = {},
        onBack = onBack,
        modifier = modifier,
    )
}
