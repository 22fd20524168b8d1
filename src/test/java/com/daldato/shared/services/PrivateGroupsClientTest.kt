/*
 * Runs private groups through each account's runtime against one ReleaseBackendStandIn shared by
 * the class. The runtime tests cover creating, writing to, renaming and leaving a group, admin
 * changes while a member's app is closed, members added by a non-owner admin, and a member who
 * joins and leaves while another is away. The last test drives the same kinds of steps through
 * MainActivity, with a picked file served by a registered content provider. Runtime state arrives
 * asynchronously, so each check waits: await on an account, or until, which lets the shell run.
 * Accounts are made contacts first so their runtimes know each other's devices.
 */
package com.daldato.shared.services

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.stubs.signin.StandInGoogleSignIn
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.communities.awaitText
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.RuntimeCommunication
import com.daldato.ui.onboarding.onboard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver

/** A private group through each member's runtime groups client and sender, as ui/ gets them, and from the shell. */
@RunWith(RobolectricTestRunner::class)
class PrivateGroupsClientTest {
    // The shell's coroutines resume on its main thread, as on a device, not on the thread that
    // finished their work.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun aGroupIsMadeWrittenToRenamedAndLeft() = runBlocking {
        val asha = StandInAccount(standIn)
        val ravi = StandInAccount(standIn)
        // Each is the other's contact, so each runtime knows the other's devices.
        contacts(asha to ravi)
        // The create call returns the group whose id every later call uses; ravi is the only
        // member besides the creator.
        val group = asha.runtime.groupsClient.create("Walkers", setOf(ravi.user), null).getOrThrow().id
        // The text goes through a RuntimeCommunication built on asha's runtime and HTTP client
        // with its own supervisor scope, which is how its sender is reached.
        RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, "seven tomorrow", null).getOrThrow()
        // Waits until ravi's repository holds at least one message of the group.
        ravi.await { ravi.runtime.services?.repositories?.getByConversation(group, 10, 0)?.getOrNull()?.takeIf { it.isNotEmpty() } }
        asha.runtime.groupsClient.rename(group, "Morning walkers").getOrThrow()
        ravi.await { ravi.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.name == "Morning walkers" } }
        ravi.runtime.groupsClient.leave(group).getOrThrow()
        // Ravi's leave shows on asha's side as a member list of one.
        val left = asha.await { asha.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.members.size == 1 } }
        assertEquals(asha.user, left.members.single().user)
    }

    @Test
    fun aPhotoFromAnAdminDemotedBeforeItArrivedDoesNotHoldBackLaterMessages() = runBlocking {
        val (asha, ravi, mira) = List(3) { StandInAccount(standIn) }
        contacts(asha to ravi, asha to mira, ravi to mira)
        val group = asha.runtime.groupsClient.create("Walkers", setOf(ravi.user, mira.user), null).getOrThrow().id
        asha.runtime.groupsClient.admin(group, mira.user, true).getOrThrow()
        // Both other members must see two admins before ravi's app closes, so the promotion is
        // already in his state.
        for (member in listOf(ravi, mira)) member.await { member.runtime.groupsClient.profile(group).getOrNull()?.takeIf { profile -> profile.members.count { it.admin } == 2 } }
        // Ravi's app is closed while Mira sets the group photo and Asha then takes Mira's admin role away.
        ravi.runtime.close()
        mira.runtime.groupsClient.photo(group, GroupPickedFile(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a), "image/png", "walk.png")).getOrThrow()
        // Asha waits until she has the photo bytes, so the photo is in place before Mira is
        // demoted.
        asha.await { asha.runtime.groupsClient.photoBytes(group).getOrNull() }
        asha.runtime.groupsClient.admin(group, mira.user, false).getOrThrow()
        RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, "seven tomorrow", null).getOrThrow()
        // On reopening, ravi meets the photo from a member who is no longer admin, followed by the
        // later text, and must still show that text.
        ravi.reopen()
        ravi.await { texts(ravi, group).takeIf { "seven tomorrow" in it } }
        // Each runtime is closed so that none keeps running into the next test.
        for (account in listOf(asha, ravi, mira)) account.runtime.close()
    }

    @Test
    fun aContactAddedByAnAdminWhoIsNotTheOwnerJoinsTheGroup() = runBlocking {
        val (asha, ravi, mira) = List(3) { StandInAccount(standIn) }
        contacts(asha to ravi, ravi to mira)
        val group = asha.runtime.groupsClient.create("Walkers", setOf(ravi.user), null).getOrThrow().id
        asha.runtime.groupsClient.admin(group, ravi.user, true).getOrThrow()
        // Ravi can add members only once his profile reports canManage.
        ravi.await { ravi.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.canManage } }
        ravi.runtime.groupsClient.add(group, setOf(mira.user)).getOrThrow()
        // Both the owner and the added contact must see three members before asha writes.
        for (member in listOf(asha, mira)) member.await { member.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.members.size == 3 } }
        RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, "seven tomorrow", null).getOrThrow()
        // Mira is no contact of asha's, yet she must read asha's text.
        mira.await { texts(mira, group).takeIf { "seven tomorrow" in it } }
        for (account in listOf(asha, ravi, mira)) account.runtime.close()
    }

    @Test
    fun aMemberWhoJoinedAndLeftWhileAnotherWasAwayDoesNotLockThemOut() = runBlocking {
        val (asha, ravi, mira) = List(3) { StandInAccount(standIn) }
        contacts(asha to ravi, asha to mira)
        val group = asha.runtime.groupsClient.create("Walkers", setOf(ravi.user), null).getOrThrow().id
        // Ravi must hold the group before his app is closed for the first time.
        ravi.await { ravi.runtime.groupsClient.profile(group).getOrNull() }
        // Twice Ravi's app is closed while Asha adds Mira, who is no contact of his, and Mira
        // leaves; the second time Asha renames the group after that.
        for ((renamed, text) in listOf(null to "seven tomorrow", "Morning walkers" to "eight then")) {
            ravi.runtime.close()
            asha.runtime.groupsClient.add(group, setOf(mira.user)).getOrThrow()
            // Mira must have joined and see all three members before she leaves.
            mira.await { mira.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.joined && it.members.size == 3 } }
            mira.runtime.groupsClient.leave(group).getOrThrow()
            asha.await { asha.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.members.size == 2 } }
            renamed?.let { asha.runtime.groupsClient.rename(group, it).getOrThrow() }
            RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, text, null).getOrThrow()
            // Ravi reopens only after Mira has joined and left, so he never saw her as a member,
            // and he must still get the text.
            ravi.reopen()
            ravi.await { texts(ravi, group).takeIf { text in it } }
        }
        for (account in listOf(asha, ravi, mira)) account.runtime.close()
    }

    /**
     * From MainActivity: the user makes a group with two contacts who are not each other's
     * contacts, writes, sends a file and reacts there, then renames it, adds and removes a third
     * contact, makes a member admin and leaves; each member's runtime sees it.
     */
    @Config(qualifiers = "w400dp-h900dp")
    @Test
    fun fromTheShellAGroupOfContactsWhoAreStrangersToEachOther() {
        // The shell's sign-in is given the backend instance's google keys before the activity
        // launches.
        StandInGoogleSignIn.keys = standIn.google
        StandInGoogleSignIn.install(RuntimeEnvironment.getApplication())
        val shell = launchMainActivity()
        rule.onboard(standIn)
        tap(hasText(Strings.settings) and isSelectable())
        tap(hasText(Strings.settings_privacy))
        // Discovery is turned on, and the test waits until the switch reads on, so the accounts
        // can find the shell's user by email.
        tap(hasText(Strings.contact_discovery) and isToggleable())
        until { rule.onAllNodes(hasText(Strings.contact_discovery) and isOn()).fetchSemanticsNodes().firstOrNull() }
        val (asha, ravi, mira) = List(3) { StandInAccount(standIn) }
        tap(hasContentDescription(Strings.back))
        tap(hasText(Strings.contacts) and isSelectable())
        tap(hasContentDescription("Add contact"))
        // Each adds the user back; none of them is another's contact.
        for (member in listOf(asha, ravi, mira)) {
            // Each account becomes discoverable before the shell looks it up by email.
            runBlocking { member.runtime.setDiscoverable(true).getOrThrow() }
            rule.awaitText("Mobile number or email")
            rule.onNodeWithText("Mobile number or email").performTextReplacement(member.email)
            tap(hasText("Add contact") and hasClickAction())
            rule.awaitText("Contact added")
            // The account then adds the shell's user back, retrying until the lookup succeeds.
            member.await { member.runtime.addContactByEmail(StandInGoogleSignIn.email, "Asha").getOrNull() }
        }
        tap(hasText(Strings.cancel))
        tap(hasText(Strings.chats) and isSelectable())
        tap(hasContentDescription(Strings.new_chat))
        tap(hasText(Strings.new_group))
        // Only asha and ravi are picked here; Mira is added later from the group's screen.
        tap(hasText(asha.email))
        tap(hasText(ravi.email))
        tap(hasText(Strings.next))
        rule.awaitText(Strings.group_title)
        rule.onNodeWithText(Strings.group_title).performTextInput("Climbers")
        tap(hasText(Strings.new_group) and hasClickAction())

        // The new group opens as a group: as soon as its chat shows, it offers Attach.
        until { rule.onAllNodes(hasText("Climbers") and !hasSetTextAction()).fetchSemanticsNodes().firstOrNull() }
        rule.onNode(hasContentDescription(Strings.attach)).assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("rope at six")
        tap(hasContentDescription(Strings.send))
        // The group id is asha's first conversation of type GROUP, waited for until her repository
        // has one.
        val group = until { runBlocking { asha.runtime.services?.repositories?.getAll()?.getOrNull()?.firstOrNull { it.type == ConversationType.GROUP }?.conversationId } }
        for (member in listOf(asha, ravi)) until { texts(member, group).takeIf { "rope at six" in it } }
        // A text sent from asha's runtime must show in the shell and also reach ravi.
        runBlocking { RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, "bring the chalk", null).getOrThrow() }
        rule.awaitText("bring the chalk")
        until { texts(ravi, group).takeIf { "bring the chalk" in it } }

        // A file picked through the document picker reaches the members.
        val file = Uri.parse("content://picked/plan")
        // The picked document's bytes come from the shadow content resolver, and its display name
        // comes from the provider registered for the "picked" authority.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(file, "route plan".byteInputStream())
        ShadowContentResolver.registerProviderInternal("picked", object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = "text/plain"
            // Answers every query with one row that holds only the display name.
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("plan.txt")) }
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        })
        tap(hasContentDescription(Strings.attach))
        // The attach tap started the picker for a result; that result is answered with the picked
        // uri.
        shell.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(file))
        }
        for (member in listOf(asha, ravi)) {
            // Each member finds the file among the group's files by its display name, then fetches
            // the map key as the attachment and compares its text.
            val sent = until { runBlocking { member.runtime.groupsClient.files(group).getOrNull()?.entries?.firstOrNull { it.value == "plan.txt" }?.key } }
            assertEquals("route plan", runBlocking { member.runtime.groupsClient.attachment(sent).getOrThrow() }?.bytes?.decodeToString())
        }
        // A long press opens the text's actions, from which a reaction is picked; awaitText then
        // waits for its label in the shell.
        rule.onNodeWithText("bring the chalk").performTouchInput { longClick() }
        tap(hasText(Strings.react))
        tap(hasText("\ud83d\udc4d"))
        rule.awaitText("\ud83d\udc4d 1")

        tap(hasText("Climbers"))
        // Tapping the group title opens the screen with the name edit, then members are added,
        // removed and promoted from the same screen.
        tap(hasText("Edit group name"))
        rule.awaitText(Strings.save)
        rule.onNode(hasSetTextAction()).performTextReplacement("Night climbers")
        tap(hasText(Strings.save))
        for (member in listOf(asha, ravi)) until { member.profile(group)?.takeIf { it.name == "Night climbers" } }
        tap(hasText(Strings.add_members))
        tap(hasText(mira.email))
        confirm(Strings.add_members)
        // Four members: the shell's user, asha, ravi and Mira; both Mira and asha must see all
        // four.
        until { mira.profile(group)?.takeIf { it.members.size == 4 } }
        until { asha.profile(group)?.takeIf { it.members.size == 4 } }
        rule.awaitText(Strings.leave)
        tap(hasText(mira.email))
        // Tapping Mira's entry and confirming removal brings the group back to three for asha and
        // ravi.
        confirm(Strings.group_remove_title)
        for (member in listOf(asha, ravi)) until { member.profile(group)?.takeIf { it.members.size == 3 } }
        tap(hasText(asha.email))
        confirm(Strings.group_admin)
        // Asha is made admin and must see canManage before the shell's user leaves.
        until { asha.profile(group)?.takeIf { it.canManage } }
        confirm(Strings.leave)
        for (member in listOf(asha, ravi)) {
            val left = until { member.profile(group)?.takeIf { it.members.size == 2 } }
            // After the shell's user leaves, asha and ravi each see only the two of them.
            assertEquals(setOf(asha.user, ravi.user), left.members.map { it.user }.toSet())
        }
        // The app closes, and its runtime with it, before the next test.
        shell.close()
    }

    /** Makes the two accounts of each pair each other's contacts, so each runtime knows the other's devices. */
    private fun contacts(vararg pairs: Pair<StandInAccount, StandInAccount>) = runBlocking {
        // Each pair becomes contacts in both directions: the one being added turns discovery on,
        // then the other adds it by email, retrying until the lookup succeeds.
        for ((one, other) in pairs) for ((from, to) in listOf(one to other, other to one)) {
            to.runtime.setDiscoverable(true).getOrThrow()
            val contact = from.await { from.runtime.addContactByEmail(to.email, "Friend").getOrNull() }
            // Waits until the adder's runtime has a peer entry for the new contact, so its devices
            // are known before any group is made.
            from.await { from.runtime.peers[contact] }
        }
    }

    /** Taps the last node that [matcher] finds, once the shell shows it enabled. */
    private fun tap(matcher: SemanticsMatcher) {
        // Filtering on isEnabled in both the wait and the click keeps a disabled node with the
        // same label from ever being the one tapped.
        until { rule.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().lastOrNull() }
        rule.onAllNodes(matcher and isEnabled()).onLast().performClick()
    }

    /** Taps [action], then its confirmation. */
    private fun confirm(action: String) {
        tap(hasText(action) and hasClickAction())
        // The same label is tapped twice, once for the action and once in its confirmation, each
        // time taking the last enabled match.
        tap(hasText(action) and hasClickAction())
    }

    /** Waits, letting the shell run, until [found] holds. */
    private fun <T : Any> until(found: () -> T?): T {
        var value: T? = null
        // The latest non-null value from found is kept and returned; waitUntil throws if none
        // appears within 120 seconds.
        rule.waitUntil(120_000) { found().also { value = it } != null }
        return checkNotNull(value)
    }

    /**
     * The group's profile as the account's runtime sees it, or null while the call fails.
     */
    private fun StandInAccount.profile(group: ConversationId) = runBlocking { runtime.groupsClient.profile(group).getOrNull() }

    /** The texts of [member]'s messages in [group], as its group service reads them. */
    private fun texts(member: StandInAccount, group: ConversationId) = runBlocking {
        // Reads up to 20 of the group's messages and reads each through groupMessages; a missing
        // service, a failed read and a message without text are all dropped, so an empty list
        // means nothing is readable yet.
        member.runtime.services?.repositories?.getByConversation(group, 20, 0)?.getOrNull().orEmpty()
            .mapNotNull { member.runtime.groupMessages?.read(it.messageId.value)?.getOrNull()?.text }
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass @JvmStatic fun stop() {
            // The check lets stop run even if start threw before the field was set.
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
