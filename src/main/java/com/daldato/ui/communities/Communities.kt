package com.daldato.ui.communities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.UnavailableNotice
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Res
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * The communities of [client]: the user's communities and invitations and a new one's form, or the
 * selected community with its sub-groups, join requests and administration. [choices] gives the
 * user, their contacts to invite and their groups to attach.
 */
@Composable
fun CommunitiesLive(
    client: CommunityClient,
    choices: CommunityChoices?,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val communities = remember { mutableStateOf(emptyList<CommunityRecord>()) }
    val selected = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    val picking = remember { mutableStateOf<String?>(null) }
    val publicGroup = remember { mutableStateOf(true) }
    val mine = remember { mutableStateOf(emptySet<String>()) }
    val me = remember(choices) { choices?.self }
    val open = LocalOpenConversation.current
    // Each change the client signals reloads the list; the first load waits for none.
    LaunchedEffect(client, choices) {
        client.changes.onStart { emit(0) }.collect {
            client.list().onSuccess { communities.value = it }
            mine.value = choices?.groups().orEmpty().map { it.first }.toSet()
        }
    }
    val current = communities.value.firstOrNull { it.id == selected.value }
    SaatvaPage(current?.name ?: Strings.communities_title, modifier, onBack = if (current == null) onBack else ({ selected.setSelected(null) })) {
        if (current == null || me == null) {
            CommunityList(communities.value, me, client, scope, busy, notice, selected)
            return@SaatvaPage
        }
        val rank = current.rank(me)
        val admin = rank == CommunityRank.OWNER || rank == CommunityRank.ADMIN
        LazyColumn(content = CommunityLazyContent(current, admin, rank, busy, notice, picking, mine, { open?.invoke(it) }, me, client, scope, selected))
        // Tapping a choice replaces the picker's kind with the choice's key, which closes the picker.
        picking.value?.takeIf { it in setOf("invite", "subgroup", "announcement") }?.let { mode ->
            CommunityPicker(mode, choices, client, current, picking, publicGroup, scope, busy, notice)
        }
    }
}

/** The community list with each invitation's accept, and the form that creates a community. */
@Composable
private fun ColumnScope.CommunityList(
    communities: List<CommunityRecord>,
    me: UserId?,
    client: CommunityClient,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    selected: MutableState<String?>,
) {
    val creating = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    LazyColumn(Modifier.weight(1f)) {
        if (busy.isBusy()) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        noticeText(notice)?.let { text -> item { NoticeBanner(text = text) } }
        if (communities.isEmpty()) item { Text(Strings.communities_hint, Modifier.padding(16.dp)) }
        items(communities, key = { it.id }) { community ->
            // An invitee sees the community without a rank until accepting.
            val invited = me != null && community.rank(me) == null
            ListItem(
                headlineContent = { Text(community.name) },
                supportingContent = { Text(if (invited) Strings.community_invited_you else community.description.orEmpty()) },
                trailingContent = {
                    if (invited) {
                        TextButton(onClick = { act(scope, busy, notice) { client.accept(community.id) } }, enabled = !busy.isBusy()) {
                            Text(Strings.community_accept)
                        }
                    }
                },
                modifier = Modifier.clickable(enabled = !invited) { selected.setSelected(community.id) },
            )
        }
    }
    if (!creating.value) {
        Button(onClick = { creating.value = true }, Modifier.fillMaxWidth().padding(16.dp), content = CommunitiesScreenComposables.`lambda-16`)
        return
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name.value, NameLimitHandler(name), Modifier.fillMaxWidth(), label = { Text(Strings.community_name) }, singleLine = true)
        OutlinedTextField(description.value, DescriptionLimitHandler(description), Modifier.fillMaxWidth(), label = { Text(Strings.community_description) })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { creating.value = false }, content = CommunitiesScreenComposables.`lambda-17`)
            Button(
                onClick = {
                    act(scope, busy, notice) {
                        client.create(name.value.trim(), description.value.trim()).onSuccess {
                            creating.value = false
                            selected.setSelected(it.id)
                        }
                    }
                },
                enabled = name.value.isNotBlank() && !busy.isBusy(),
                content = CommunitiesScreenComposables.`lambda-16`,
            )
        }
    }
}

/** The picker of one kind: contacts to invite, or the user's groups to attach as a sub-group or the announcement group. */
@Composable
private fun CommunityPicker(
    mode: String,
    choices: CommunityChoices?,
    client: CommunityClient,
    target: CommunityRecord,
    picking: MutableState<String?>,
    publicGroup: MutableState<Boolean>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
) {
    val list by produceState(emptyList<Pair<String, String>>(), mode, choices) {
        value = if (mode == "invite") choices?.contacts().orEmpty().map { it.first.value to it.second } else choices?.groups().orEmpty()
    }
    val title = when (mode) {
        "invite" -> Res.string.communities_invite_title
        "subgroup" -> Res.string.communities_subgroup_title
        else -> Res.string.communities_attach_title_announcement
    }
    LocalSheetPresenter.current.Sheet(stringResource(title), ClearPickingAction(picking)) {
        if (mode == "subgroup") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(publicGroup.value, { publicGroup.value = it })
                Text(Strings.community_public_flag)
            }
        }
        if (list.isEmpty()) Text(Strings.community_nothing_to_pick)
        LazyColumn(content = CommunitiesLiveListContent(list, picking, mode, client, target, publicGroup, scope, busy, notice))
    }
}

/** One choice of the picker; it shows busy while its action starts. */
@Composable
internal fun PickerMemberChip(chip: String, busy: Boolean, onClick: () -> Unit) {
    AssistChip(onClick = onClick, label = { Text(chip) }, enabled = !busy)
}

/**
 * Runs the picker's action for [value]: an invitation of that user, or that group attached to
 * [target] under [name] (public only as a plain sub-group when [isPublicGroup]).
 */
internal fun pickerAction(
    client: CommunityClient,
    target: CommunityRecord,
    mode: String,
    value: String,
    name: String,
    isPublicGroup: Boolean,
    onBusy: (Boolean) -> Unit,
    onNotice: (String?) -> Unit,
    scope: CoroutineScope,
) {
    onBusy(true)
    scope.launch {
        val result = when (mode) {
            "invite" -> client.invite(target.id, UserId(value))
            else -> client.addSubgroup(target.id, AddCommunitySubgroup(value, name, isPublicGroup, mode == "announcement"))
        }
        onNotice(if (result.isFailure) Strings.community_failed else null)
        onBusy(false)
    }
}

/** Runs [action] in [scope] while [busy] is set; a failure leaves the community notice in [notice]. */
internal fun act(scope: CoroutineScope, busy: MutableState<Boolean>, notice: MutableState<String?>, action: suspend () -> Result<*>) {
    busy.value = true
    notice.value = null
    scope.launch {
        if (action().isFailure) notice.value = Strings.community_failed
        busy.value = false
    }
}

internal fun MutableState<Boolean>.isBusy(): Boolean = value

internal fun MutableState<String?>.setSelected(id: String?) { value = id }

internal fun MutableState<String?>.setPicking(kind: String?) { value = kind }

internal fun noticeText(notice: MutableState<String?>): String? = notice.value

@Composable
internal fun DescriptionHeader(text: String) {
    Text(text, Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
}

/** The member count under the community. */
@Composable
internal fun CommunityFooter(current: CommunityRecord) {
    Text(
        Strings.community_members.replace("{count}", current.members.size.toString()),
        Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}

/** A sub-group: open when a member, a sent request while pending, else join when it is public. */
@Composable
internal fun SubgroupRow(
    subgroup: CommunitySubgroup,
    isMember: Boolean,
    isPending: Boolean,
    isBusy: Boolean,
    onOpen: () -> Unit,
    onJoin: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(subgroup.name) },
        supportingContent = { Text(if (subgroup.public) Strings.public_group else Strings.private_group) },
        trailingContent = {
            when {
                isMember -> TextButton(onClick = onOpen) { Text(Strings.community_open) }
                isPending -> Text(Strings.community_requested)
                subgroup.public -> TextButton(onClick = onJoin, enabled = !isBusy) { Text(Strings.join) }
            }
        },
    )
}

/**
 * Row for the announcement subgroup; membership is checked by group id against the current set,
 * and pending is always false.
 */
@Composable
internal fun AnnouncementItem(
    subgroup: CommunitySubgroup,
    mine: MutableState<Set<String>>,
    busy: MutableState<Boolean>,
    open: ((ConversationId) -> Unit)?,
) {
    SubgroupRow(
        subgroup = subgroup,
        isMember = subgroup.group in mine.value,
        isPending = false,
        isBusy = busy.value,
        CommunitiesLiveOpenAnnouncement(open, subgroup),
        CommunitiesLiveNoOpAction,
    )
}

/** A static list of communities, as [CommunitiesRoute] shows without a community client. */
@Composable
fun CommunitiesContent(
    communities: List<CommunityUi>,
    isLoading: Boolean,
    error: String?,
    onOpenCommunity: (String) -> Unit,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    SaatvaPage(Strings.communities_title, modifier, onBack = onBack) {
        when {
            isLoading -> LoadingState()
            error != null -> UnavailableNotice(error, Modifier.padding(16.dp))
            communities.isEmpty() -> EmptyState(AppIcon.Community, Strings.communities_title, body = Strings.communities_hint)
            else -> LazyColumn {
                items(communities, key = { it.id }) { community ->
                    ListItem(
                        headlineContent = { Text(community.name) },
                        supportingContent = community.description?.let { { Text(it) } },
                        modifier = Modifier.clickable { onOpenCommunity(community.id) },
                    )
                }
            }
        }
    }
}

/**
 * The administration affordances for [current]. Each sets the kind of
 * picker to open (`invite`, `subgroup`, `announcement`); the announcement
 * one is only offered while the community has no announcement subgroup.
 */
@Composable
internal fun AdminControls(
    current: CommunityRecord,
    busy: MutableState<Boolean>,
    picking: MutableState<String?>,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // These three strings are the only values this row writes into `picking`; all buttons
        // are disabled while `busy` is set.
        OutlinedButton(onClick = { picking.setPicking("invite") }, enabled = !busy.isBusy()) {
            Text(stringResource(Res.string.communities_invite_title))
        }
        OutlinedButton(onClick = { picking.setPicking("subgroup") }, enabled = !busy.isBusy()) {
            Text(stringResource(Res.string.communities_subgroup_title))
        }
        // Any subgroup flagged as announcement hides the option; an empty subgroup list counts
        // as none, so the option shows.
        val hasAnnouncement = current.subgroups.any { s -> s.announcement }
        if (!hasAnnouncement) {
            OutlinedButton(onClick = { picking.setPicking("announcement") }, enabled = !busy.isBusy()) {
                Text(stringResource(Res.string.communities_attach_title_announcement))
            }
        }
    }
}

/**
 * The leave control for [current]. On a successful leave the selection is
 * cleared; the result is handed back to `act` either way.
 */
@Composable
internal fun InviteControls(
    busy: MutableState<Boolean>,
    client: CommunityClient,
    current: CommunityRecord,
    selected: MutableState<String?>,
    scope: CoroutineScope,
    notice: MutableState<String?>,
) {
    // Enabled only while `busy` is not set.
    TextButton(
        onClick = {
            act(scope, busy, notice) {
                val result = client.leave(current.id)
                // The selection is cleared only on success; a failed leave keeps the community
                // selected.
                if (result.isSuccess) selected.setSelected(null)
                // The result goes back unchanged, so `act` receives both success and failure.
                result
            }
        },
        modifier = Modifier.padding(16.dp),
        enabled = !busy.isBusy(),
    ) {
        Text(stringResource(Res.string.communities_action_leave))
    }
}

/** A single in-surface notice, shown in the error colour. */
@Composable
internal fun NoticeBanner(text: String) {
    // Only horizontal padding is applied, so vertical spacing comes from the surrounding list.
    Text(text, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
}

/**
 * Opens the [announcement] subgroup through the conversation route like any
 * subgroup; does nothing when no [open] handler is given.
 */
private class CommunitiesLiveOpenAnnouncement(
    private val open: ((ConversationId) -> Unit)?,
    private val announcement: CommunitySubgroup,
) : () -> Unit {
    override fun invoke() {
        // With a null `open` nothing happens; otherwise the subgroup's `group` becomes the
        // conversation id.
        open?.invoke(ConversationId(announcement.group))
    }
}

/**
 * A shared do-nothing callback for places that need an action but have none.
 */
private object CommunitiesLiveNoOpAction : () -> Unit {
    override fun invoke() {}
}
