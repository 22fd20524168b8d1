/*
 * Compose screens for creating and managing private groups on top of a PrivateGroupClient whose
 * suspend calls return Result values. Creation runs in two steps: GroupMemberPicker collects user
 * ids, then a details page takes the name and calls create. The info screen loads the profile and
 * photo, reloads whenever the client's changes flow emits, and routes admin, remove, add and leave
 * through one confirmation dialog before running them. Each screen keeps busy and error flags that
 * disable input during a call and feed GroupError. A null client shows the unavailable message
 * instead of failing, and LocalGroupFiles supplies optional picture rendering and back handling.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.launch

/**
 * Defaults to null, so every consumer must cope without it: GroupAvatar falls back to Avatar, and
 * the screens skip their Back handler through the safe call.
 */
val LocalGroupFiles: ProvidableCompositionLocal<GroupPlatformFiles?> = staticCompositionLocalOf { null }

@Composable
fun GroupAvatar(name: String, bytes: ByteArray?, size: Dp = 64.dp) {
    // The picture path needs both decoded bytes and a provider; if either is missing, the neutral
    // initials avatar is drawn at the same size.
    val files = LocalGroupFiles.current
    if (bytes != null && files != null) files.Picture(bytes, Modifier.size(size)) else Avatar(name, size = size, neutral = true)
}

@Composable
fun NewConversationSheet(onDismiss: () -> Unit, onChat: () -> Unit, onGroup: () -> Unit, onCommunities: () -> Unit) {
    val sheets = LocalSheetPresenter.current
    sheets.Sheet(Strings.new_chat, onDismiss) {
        // Each row dismisses the sheet first and then runs its action, so the sheet is closed
        // before the next screen opens.
        listOf(Strings.new_chat to onChat, Strings.new_group to onGroup, Strings.communities to onCommunities).forEach { (label, action) ->
            ListItem({ Text(label) }, Modifier.fillMaxWidth().clickable(role = Role.Button) { onDismiss(); action() }.heightIn(min = 56.dp))
        }
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
fun PrivateGroupCreation(client: PrivateGroupClient?, onBack: () -> Unit, onCreated: (GroupCreationOutcome) -> Unit) {
    val scope = rememberCoroutineScope(); val files = LocalGroupFiles.current
    var people by remember { mutableStateOf<List<GroupPerson>>(emptyList()) }
    var selected by rememberSaveable { mutableStateOf(listOf<String>()) }
    var details by rememberSaveable { mutableStateOf(false) }; var name by rememberSaveable { mutableStateOf("") }
    // The picked file lives only in memory. The effect below wipes its bytes when the screen
    // leaves composition.
    var photo by remember { mutableStateOf<GroupPickedFile?>(null) }
    var busy by remember { mutableStateOf(false) }; var error by remember { mutableStateOf<String?>(null) }
    // Clears any earlier error before the call and resets busy afterwards whether the call
    // succeeded or failed; a null client reports the unavailable message instead of calling
    // anything.
    fun load() {
        scope.launch {
            busy = true; error = null
            val result = client?.people()
            if (result == null) error = GroupWords.unavailable
            else result.onSuccess { people = it }.onFailure { error = GroupWords.failed }
            busy = false
        }
    }
    // Keyed on client, so supplying a client after starting with null triggers a fresh load.
    LaunchedEffect(client) { load() }
    DisposableEffect(Unit) { onDispose { photo?.bytes?.fill(0) } }
    // Rebuilt on every recomposition from the saved strings; this UserId set drives the picker
    // checkboxes, the details list and the create call.
    val selectedUsers = selected.map(::UserId).toSet()
    // Back is ignored while a call runs; on the details page it returns to the picker instead of
    // leaving the screen.
    files?.Back(true) { if (!busy) { if (details) details = false else onBack() } }
    if (!details) {
        // Toggling adds the id string if absent and removes it if present. Next switches to
        // details and clears the picker's error, and the return stops the details page from also
        // being composed.
        GroupMemberPicker(Strings.new_group, people, selectedUsers, busy, error, { user -> selected = if (user.value in selected) selected - user.value else selected + user.value }, onBack, { details = true; error = null }, { load() })
        return
    }
    // The name must be non-blank, at most 120 characters after trimming and free of control characters.
    val valid = name.trim().isNotEmpty() && name.trim().length <= 120 && name.none { it.isISOControl() } && selectedUsers.isNotEmpty()
    // Passing null for onBack while busy hides the way back during a create call.
    SaatvaPage(GroupWords.details, onBack = if (busy) null else ({ details = false })) {
        LazyColumn(Modifier.fillMaxSize().widthIn(max = 720.dp).align(Alignment.CenterHorizontally), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Bytes are always null here, so this always shows the fallback avatar for the typed
            // name.
            item { GroupAvatar(name, null) }
            item { OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(Strings.group_title) }, singleLine = true, enabled = !busy) }
            // Only the chosen people are listed, keyed by user id so rows stay stable as the
            // selection changes.
            items(people.filter { it.user in selectedUsers }, key = { it.user.value }) { person -> Text(person.name) }
            item { GroupError(error) }
            item {
                Button(onClick = {
                    scope.launch {
                        busy = true; error = null
                        // The trimmed name is sent, matching what the validity check measured.
                        // busy is reset after onCreated too, in case the screen is still shown.
                        val result = client?.create(name.trim(), selectedUsers, photo)
                        if (result == null) error = GroupWords.unavailable
                        else result.onSuccess { onCreated(it) }.onFailure { error = GroupWords.failed }
                        busy = false
                    }
                }, enabled = valid && !busy) { Text(Strings.new_group) }
            }
        }
    }
}

@Composable
fun PrivateGroupInfo(client: PrivateGroupClient?, id: ConversationId, onBack: () -> Unit, onLeft: () -> Unit) {
    val scope = rememberCoroutineScope(); val files = LocalGroupFiles.current
    // The profile is keyed on id, so switching groups shows the loading state again, while the
    // other fields keep their values.
    var profile by remember(id) { mutableStateOf<PrivateGroupProfile?>(null) }; var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }; var adding by rememberSaveable { mutableStateOf(false) }
    var people by remember { mutableStateOf<List<GroupPerson>>(emptyList()) }; var selected by rememberSaveable { mutableStateOf(listOf<String>()) }
    var member by remember { mutableStateOf<PrivateGroupMember?>(null) }
    // Holds a title and a deferred action; nothing runs until the dialog's confirm button is
    // pressed.
    var confirmation by remember { mutableStateOf<Pair<String, suspend () -> Result<Unit>>?>(null) }
    var editing by remember { mutableStateOf(false) }; var newName by rememberSaveable { mutableStateOf("") }
    var photo by remember { mutableStateOf<ByteArray?>(null) }
    // A profile failure sets the error text, but a photoBytes failure is ignored and the last
    // photo stays shown.
    suspend fun load() {
        if (client == null) { error = GroupWords.unavailable; return }
        client.profile(id).onSuccess { profile = it }.onFailure { error = GroupWords.failed }
        // The previous photo bytes are wiped before being replaced.
        client.photoBytes(id).onSuccess { bytes -> photo?.fill(0); photo = bytes }
    }
    // A second call while one is in flight is dropped. On success, done runs before the reload, so
    // the screen state is reset before fresh data arrives.
    fun perform(action: suspend () -> Result<Unit>, done: () -> Unit = {}) {
        if (busy) return
        busy = true; error = null
        scope.launch { action().onSuccess { done(); load() }.onFailure { error = GroupWords.failed }; busy = false }
    }
    // Loads once, then reloads on every emission of changes. The collect suspends for as long as
    // the effect lives and restarts when client or id changes.
    LaunchedEffect(client, id) {
        load()
        client?.changes?.collect { load() }
    }
    // Keyed on id, so the held photo bytes are zeroed both when the group changes and when the
    // screen leaves composition.
    DisposableEffect(id) { onDispose { photo?.fill(0) } }
    val current = profile
    files?.Back(true) { if (!busy) { if (adding) adding = false else onBack() } }
    if (adding && current != null) {
        // Candidates exclude anyone already in the group, matched by user id.
        val candidates = people.filterNot { person -> current.members.any { it.user == person.user } }; val chosen = selected.map(::UserId).toSet()
        // Next opens the confirmation rather than adding at once, and the add action reads
        // selected when it runs. Back clears the selection, and retry refetches people, ignoring
        // any failure.
        GroupMemberPicker(Strings.add_members, candidates, chosen, busy, error, { user -> selected = if (user.value in selected) selected - user.value else selected + user.value }, { adding = false; selected = emptyList() }, { confirmation = Strings.add_members to suspend { client?.add(id, selected.map(::UserId).toSet()) ?: Result.failure(IllegalStateException(GroupWords.unavailable)) } }, { scope.launch { client?.people()?.onSuccess { people = it } } }, Strings.add_members)
    } else SaatvaPage(Strings.group_info, onBack = onBack) {
        // The spinner shows only while there is neither a profile nor an error, so a failed first
        // load falls through to the error row with retry.
        if (current == null && error == null) LoadingState()
        else LazyColumn(Modifier.fillMaxSize().widthIn(max = 800.dp).align(Alignment.CenterHorizontally), contentPadding = PaddingValues(bottom = 24.dp)) {
            if (current != null) item { Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                GroupAvatar(current.name, photo); Text(current.name, style = MaterialTheme.typography.headlineSmall)
            } }
            item { GroupError(error) { scope.launch { load() } } }
            if (current != null) {
                // The editor is pre-filled with the current name each time it opens.
                item { ListItem({ Text(GroupWords.editName) }, Modifier.fillMaxWidth().clickable(role = Role.Button, enabled = !busy) { newName = current.name; editing = true }.heightIn(min = 56.dp)) }
                // Opens the picker at once and fetches people in the background; a failure leaves
                // the list as it was.
                item { ListItem({ Text(Strings.add_members) }, Modifier.fillMaxWidth().clickable(role = Role.Button, enabled = !busy) { adding = true; scope.launch { client?.people()?.onSuccess { people = it } } }.heightIn(min = 56.dp)) }
                items(current.members, key = { it.user.value }) { person -> ListItem({ Text(person.name) }, Modifier.fillMaxWidth().clickable(role = Role.Button) { member = person }.heightIn(min = 56.dp), leadingContent = { Avatar(person.name, size = 40.dp, neutral = true) }) }
                item { ListItem({ Text(Strings.leave) }, Modifier.fillMaxWidth().clickable(role = Role.Button, enabled = !busy) { confirmation = Strings.leave to suspend { client?.leave(id) ?: Result.failure(IllegalStateException(GroupWords.unavailable)) } }.heightIn(min = 56.dp)) }
            }
        }
    }
    member?.let { person ->
        LocalSheetPresenter.current.Sheet(person.name, { member = null }) {
            Text(person.name, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
            // Asks to set admin to the opposite of the member's current flag, so the same row both
            // grants and revokes.
            ListItem({ Text(Strings.group_admin) }, Modifier.clickable(role = Role.Button) { member = null; confirmation = Strings.group_admin to suspend { client?.admin(id, person.user, !person.admin) ?: Result.failure(IllegalStateException(GroupWords.unavailable)) } }.heightIn(min = 56.dp))
            // The remove option is hidden for the viewer's own row; leaving goes through the Leave
            // item instead.
            if (person.user != current?.viewer) ListItem({ Text(Strings.group_remove_title) }, Modifier.clickable(role = Role.Button) { member = null; confirmation = Strings.group_remove_title to suspend { client?.remove(id, person.user) ?: Result.failure(IllegalStateException(GroupWords.unavailable)) } }.heightIn(min = 56.dp))
            Spacer(Modifier.height(24.dp))
        }
    }
    confirmation?.let { (title, action) ->
        ConfirmDialog(title, GroupWords.text("confirm", "Confirm this group change?"), title, {
            confirmation = null
            // Which done callback runs is chosen by comparing titles: Leave calls onLeft, while
            // every other action resets the add-members state, which is harmless when it was
            // already off.
            perform(action) { if (title == Strings.leave) onLeft() else { adding = false; selected = emptyList() } }
        }, { confirmation = null })
    }
    // The sheet cannot be dismissed while a rename is in flight.
    if (editing) LocalSheetPresenter.current.Sheet(GroupWords.editName, { if (!busy) editing = false }) {
        Column {
            OutlinedTextField(newName, { newName = it }, Modifier.fillMaxWidth(), label = { Text(Strings.group_title) }, singleLine = true)
            // Save is enabled only for a trimmed name of 1 to 120 characters, and the editor
            // closes only after the rename succeeds.
            TextButton({ perform({ client?.rename(id, newName.trim()) ?: Result.failure(IllegalStateException(GroupWords.unavailable)) }) { editing = false } }, enabled = !busy && newName.trim().isNotEmpty() && newName.trim().length <= 120) { Text(Strings.save) }
            TextButton({ editing = false }, enabled = !busy) { Text(Strings.cancel) }
        }
    }
}

@Composable
fun GroupMemberPicker(title: String, people: List<GroupPerson>, selected: Set<UserId>, busy: Boolean, error: String?, onToggle: (UserId) -> Unit, onBack: () -> Unit, onNext: () -> Unit, onRetry: () -> Unit, nextLabel: String = Strings.next) {
    var query by rememberSaveable { mutableStateOf("") }
    // Next requires at least one selection and no call in flight, and back is removed while busy.
    SaatvaPage(title, onBack = onBack.takeUnless { busy }, actions = { TextButton(onClick = onNext, enabled = selected.isNotEmpty() && !busy) { Text(nextLabel) } }) {
        Column(Modifier.fillMaxSize().widthIn(max = 800.dp).align(Alignment.CenterHorizontally)) {
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(Strings.search_people) }, singleLine = true)
            // The chips show the current selection, and tapping one deselects that person.
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(people.filter { it.user in selected }, key = { it.user.value }) { SuggestionChip({ onToggle(it.user) }, { Text(it.name) }) } }
            GroupError(error, onRetry)
            // The empty-list message appears only when nothing is loading and there is no error,
            // so it is not shown mid-fetch or after a failure.
            if (people.isEmpty() && !busy && error == null) Text(GroupWords.noPeople, Modifier.padding(16.dp))
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(bottom = 24.dp)) {
                // The filter is a case-insensitive substring match on the trimmed query; for
                // example, " an " matches "Anna", and a blank query keeps everyone.
                val trimmed = query.trim(); val list = people.filter { trimmed.isEmpty() || it.name.contains(trimmed, true) }
                // The Checkbox has no change handler, so the whole row handles the toggle and
                // carries the checkbox role.
                items(list, key = { it.user.value }) { person -> ListItem({ Text(person.name) }, Modifier.fillMaxWidth().clickable(role = Role.Checkbox, enabled = !busy) { onToggle(person.user) }.heightIn(min = 56.dp), leadingContent = { Avatar(person.name, size = 40.dp, neutral = true) }, trailingContent = { Checkbox(person.user in selected, null, enabled = !busy) }) }
            }
        }
    }
}

/**
 * Draws nothing when error is null, and shows the retry button only when a retry callback is
 * supplied.
 */
@Composable private fun GroupError(error: String?, retry: (() -> Unit)? = null) {
    if (error != null) {
        Text(error, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        if (retry != null) TextButton(retry) { Text(Strings.retry) }
    }
}
