/*
 * Builds the info page for a group or channel as one lazy list inside SaatvaPage: members first,
 * then the timer, poll, event and a fixed run of action rows. Every action row goes through
 * UnavailableRow, which only passes the row's reason text from Disabled to the caller's
 * onUnavailable, so the caller decides how to show it, for example as the notice. GroupInfo holds
 * the row rules the list checks, while PollCard and EventCard draw the optional cards. All text is
 * read from Strings during composition, and placeholders such as {position}, {n} and {count} are
 * filled by plain string replacement.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldato.ui.chats.timerLabel
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Group/channel info page: member rows, a poll card, an event card and disabled action rows.
 */
@Composable
fun GroupInfoContent(
    state: GroupInfoState,
    onBack: (() -> Unit)?,
    onUnavailable: (String) -> Unit,
    notice: String?,
    modifier: Modifier = Modifier,
) {
    val strings = Strings
    SaatvaPage(
        title = if (state.isGroup) strings.group_info else strings.contact_info,
        onBack = onBack,
        modifier = modifier,
    ) {
        // Each item or items call below adds rows in the order written, so the order of these
        // blocks is the order on screen.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // People — numbered for assistive tech, with a +N overflow.
            item {
                Text(strings.section_members, style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(16.dp))
            }
            // Only the first MAX_NUMBERED_MEMBERS members of the list get rows. The shown number
            // is each member's own index plus one, not its place in this list, so index 0 reads as
            // position 1.
            items(state.members.take(GroupInfo.MAX_NUMBERED_MEMBERS)) { member ->
                val position = member.index + 1
                ListItem(
                    headlineContent = { Text(member.name) },
                    supportingContent = {
                        val role = if (member.isAdmin) strings.group_admin_badge else strings.group_member_badge
                        Text(
                            "$role · ${strings.group_member_position.replace("{position}", position.toString())}",
                        )
                    },
                    leadingContent = { SaatvaIcon(AppIcon.Person, null) },
                    modifier = Modifier.semantics(mergeDescendants = true) {
                        // Replaces the merged text for screen readers with position, name and
                        // role. For index 2 it reads the position text with 3, then ". ", the
                        // name, ", " and the role badge.
                        contentDescription =
                            strings.group_member_position.replace("{position}", position.toString()) +
                                ". " + member.name + ", " +
                                (if (member.isAdmin) strings.group_admin_badge else strings.group_member_badge)
                    },
                )
            }
            // The overflow count comes from memberNames, a separate list from members: 57 names
            // give a line reading 7, and 50 or fewer add no line.
            val overflow = GroupInfo.memberOverflow(state.memberNames.size)
            if (overflow > 0) {
                item {
                    Text(strings.group_member_overflow.replace("{n}", overflow.toString()),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 16.dp))
                }
            }

            // The chat's disappearing-message timer, off when the state holds none.
            item {
                // A null disappearingSeconds shows the off text; otherwise timerLabel turns the
                // seconds into the label.
                ListItem(
                    headlineContent = { Text(strings.privacy_disappearing_messages) },
                    supportingContent = { Text(state.disappearingSeconds?.let(::timerLabel) ?: strings.disappearing_timer_off) },
                    leadingContent = { SaatvaIcon(AppIcon.Timer, null) },
                )
            }

            // This row appears only for groups with at least one admin member. Its title is
            // group_authors, while its reason comes from GROUP_ADMIN.
            if (GroupInfo.hasAdminRow(state)) {
                item { UnavailableRow(AppIcon.Person, strings.group_authors, Disabled.GROUP_ADMIN.reason, onUnavailable) }
            }

            // Poll card; its interactions are unavailable.
            state.poll?.let { poll ->
                item {
                    // The card and its note share one list item, so they scroll together and both
                    // disappear when poll is null.
                    PollCard(poll = poll)
                    Text(strings.poll_interactions_unavailable,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp))
                }
            }

            // Event.
            state.event?.let { event ->
                item {
                    // The RSVP row sits in the same item as the card, so it is present only when
                    // the state holds an event.
                    EventCard(event = event)
                    UnavailableRow(AppIcon.Event, strings.rsvp, Disabled.RSVP.reason, onUnavailable)
                }
            }

            item { UnavailableRow(AppIcon.GroupChat, strings.media_and_docs, Disabled.MEDIA_DOCS.reason, onUnavailable) }

            // Disabled member actions.
            listOf(Disabled.MEMBER_KICK, Disabled.ADMIN_ROLE)
                .forEach { a -> item { UnavailableRow(AppIcon.Review, a.titleRes(), a.reason, onUnavailable) } }

            // Channel = read-only.
            if (!state.isGroup) {
                item {
                    Text(strings.channel_read_only_note,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(16.dp))
                }
            }

            // Mute and leave actions.
            item { UnavailableRow(AppIcon.Lock, strings.mute, Disabled.MUTE.reason, onUnavailable) }
            item {
                // Leave is tinted with the error colour. For a creator, its supporting text adds
                // leave_group_creator above the coming-soon line.
                UnavailableRow(AppIcon.Bug, strings.leave_group, Disabled.LEAVE.reason, onUnavailable,
                    destructive = true,
                    description = if (state.isCreator) strings.leave_group_creator else null)
            }

            // A polite live region makes screen readers announce the notice when it appears or
            // changes, without moving focus.
            notice?.let {
                item { Text(it, color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(16.dp).semantics { liveRegion = LiveRegionMode.Polite }) }
            }
        }
    }
}

/** Member numbering and row rules of the info page. */
object GroupInfo {
    /** Members past this many are summed up in one "+N" line. */
    const val MAX_NUMBERED_MEMBERS = 50

    /**
     * Subtracts the numbered limit and floors the result at zero: 57 gives 7, 50 gives 0, and 12
     * gives 0 rather than -38.
     */
    fun memberOverflow(total: Int): Int = (total - MAX_NUMBERED_MEMBERS).coerceAtLeast(0)

    /** Groups with an admin among the members show who may post. */
    fun hasAdminRow(state: GroupInfoState): Boolean = state.isGroup && state.members.any { it.isAdmin }
}

/** Group actions shown but not available in this version, each with its reason. */
enum class Disabled {
    /**
     * reason ends in an else branch, so a new constant silently gets the group-management reason.
     * titleRes lists every constant, so it fails to compile until the new one is added.
     */
    GROUP_ADMIN, RSVP, MEDIA_DOCS, MEMBER_KICK, ADMIN_ROLE, MUTE, LEAVE;

    // Read on each use, so the text follows the current language.
    val reason: String
        get() = when (this) {
            // MEDIA_DOCS, MUTE and RSVP have their own texts; GROUP_ADMIN, MEMBER_KICK, ADMIN_ROLE
            // and LEAVE share the fallback below.
            MEDIA_DOCS -> Strings.attachments_unavailable
            MUTE -> Strings.chat_settings_unavailable
            RSVP -> Strings.feature_coming_soon
            else -> Strings.group_management_unavailable
        }

    /**
     * Gives the row title for each constant: the three group-management titles come from
     * GroupWords and the rest from Strings.
     */
    fun titleRes(): String = when (this) {
        MEMBER_KICK -> GroupWords.remove
        ADMIN_ROLE -> GroupWords.promote
        GROUP_ADMIN -> GroupWords.admin
        RSVP -> Strings.rsvp
        MEDIA_DOCS -> Strings.media_and_docs
        MUTE -> Strings.mute
        LEAVE -> Strings.leave_group
    }
}

/** A disabled action that explains itself on activation. */
@Composable
fun UnavailableRow(
    icon: AppIcon,
    title: String,
    reason: String,
    onUnavailable: (String) -> Unit,
    destructive: Boolean = false,
    description: String? = null,
) {
    val strings = Strings
    // The whole row is one clickable button, and activating it hands reason to onUnavailable.
    // onClickLabel gives screen readers the show_reason text as the action's name.
    Box(
        modifier = Modifier
            .clickable(onClickLabel = strings.show_reason, role = Role.Button) { onUnavailable(reason) },
    ) {
        // The supporting line always ends with coming_soon, with the optional description on the
        // line above it.
        ListItem(
            headlineContent = {
                Text(title, color = if (destructive) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface)
            },
            supportingContent = {
                Text(if (description != null) "$description\n${strings.coming_soon}" else strings.coming_soon)
            },
            leadingContent = {
                SaatvaIcon(icon, null, tint = if (destructive) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant)
            },
        )
    }
}

/**
 * Draws the poll question and one labelled bar per option, each bar filled by that option's share
 * of totalVotes.
 */
@Composable
fun PollCard(poll: PollUi, modifier: Modifier = Modifier) {
    val strings = Strings
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SaatvaIcon(AppIcon.Poll, null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(poll.question, style = MaterialTheme.typography.titleSmall)
            }
            // A zero total gives empty bars instead of dividing by zero; 3 votes out of 12 fill a
            // quarter of the bar.
            poll.options.forEach { opt ->
                val fraction =
                    if (poll.totalVotes == 0) 0f else opt.votes.toFloat() / poll.totalVotes
                // Merging makes each option's label and bar one accessibility node, so they are
                // read together.
                Column(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .semantics(mergeDescendants = true) { },
                ) {
                    Text("${opt.label} · ${strings.votes_count.replace("{count}", opt.votes.toString())}",
                        style = MaterialTheme.typography.bodyMedium)
                    LinearProgressIndicator(
                        progress = { fraction }, modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Shows an event's title, time label and, when present, its location beside an event icon.
 */
@Composable
fun EventCard(event: EventUi, modifier: Modifier = Modifier) {
    Card(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            SaatvaIcon(AppIcon.Event, null)
            Spacer(modifier = Modifier.width(8.dp))
            // Merged so screen readers read title, time and location as one item; a null location
            // adds no line.
            Column(modifier = Modifier.semantics(mergeDescendants = true) { }) {
                Text(event.title, style = MaterialTheme.typography.titleSmall)
                Text(event.whenLabel, style = MaterialTheme.typography.bodySmall)
                event.location?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
