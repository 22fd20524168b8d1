/*
 * Composes each settings section on its own, with in-memory fakes for every client the section
 * reads through composition locals, then taps through it and asserts on what the fakes recorded.
 * The account-settings fake keeps the last saved preferences in a field, and the backup fake holds
 * one recovery code. The linking fake accepts one fixed code, and the calls fake stores the
 * low-data flag. The shown section is Compose state, so a test can switch sections after
 * setContent and the content recomposes. The global theme, language and motion controllers are put
 * back after each test.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.BackupStatus
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.UserSettings
import com.daldato.shared.services.ApplicationFailure
import com.daldato.shared.services.ApplicationServiceException
import com.daldato.ui.calls.AppCallSnapshot
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The settings sections as the shell composes them, with the account settings, backup,
 * device-linking and call clients held in memory.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsSectionsTest {
    /**
     * createComposeRule hosts the content itself, so no app activity is launched.
     */
    @get:Rule val rule = createComposeRule()

    /**
     * Starts from default user settings; every save replaces it, and later assertions read it
     * back.
     */
    private var stored = AccountSetupPreferences(UserSettings())
    private val repository = object : AccountSettingsRepository {
        override suspend fun load() = Result.success(stored)
        override suspend fun save(preferences: AccountSetupPreferences) = Result.success(Unit).also { stored = preferences }
        // Language selection goes through save, so it updates the same stored preferences as every
        // other choice.
        override suspend fun selectLanguage(language: LanguageCode) =
            save(stored.copy(settings = stored.settings.copy(language = language)))
    }
    /**
     * Every onboarding step of the binding fails with this exception; only the settings repository
     * and the current device carry working values.
     */
    private val none = UnsupportedOperationException()
    private val self = DeviceId("phone")
    private val binding = OnboardingBinding(
        { Result.failure(none) }, { _, _ -> Result.failure(none) }, { _, _, _ -> Result.failure(none) },
        { _, _, _, _ -> Result.failure(none) }, { Result.failure(none) },
        settings = repository, currentDevice = self, legalUrl = { Result.failure(none) },
    )
    /**
     * Nullable like the interface's current(); it starts false, and apply records each choice and
     * reports success.
     */
    private var discoverable: Boolean? = false
    private val sync = object : DiscoveryPreferenceSync {
        override suspend fun current() = discoverable
        override suspend fun apply(enabled: Boolean) = true.also { discoverable = enabled }
    }
    /**
     * The notice the content raises is recorded here and passed back as the last argument when the
     * content composes.
     */
    private var notice: String? = null
    private var unblocked: Contact? = null

    /** A backup account holding one recovery code and the time of its last backup. */
    private var code: String? = null
    private var armed = false
    private var restoredWith: String? = null
    private val backups = object : BackupClient {
        override suspend fun generateCode() = Result.success("RC-1234-5678".also { code = it })
        // Only the code that generateCode handed out arms the backup; any other code yields
        // WRONG_CODE.
        override suspend fun confirm(code: String) =
            if (code == this@SettingsSectionsTest.code) Result.success(Unit).also { armed = true }
            else Result.failure(BackupException(BackupFailure.WRONG_CODE))
        // Offline, it fails with a transport error; otherwise it records 1000 as the last backup
        // time and returns it.
        override suspend fun backUpNow() =
            if (offline) Result.failure(ApplicationServiceException(ApplicationFailure.TRANSPORT)) else Result.success(1_000L.also { lastBackup = it })
        override suspend fun status() = Result.success(BackupStatus(armed, lastBackup))
        override suspend fun restore(code: String) = Result.success(Unit).also { restoredWith = code }
        override suspend fun turnOff() = Result.success(Unit).also { armed = false }
    }
    /**
     * Declared after the backup object that reads it, which works because the object only reads it
     * when its methods run.
     */
    private var lastBackup: Long? = null
    private var offline = false

    /** The other phone of the account: its proof arrives once invited, then it waits for the code. */
    private val tab = DeviceId("tab")
    /**
     * Bumped on invite so that anything watching changes sees the new awaiting list.
     */
    private val linkChanges = MutableStateFlow(0L)
    private var awaiting = emptyList<DeviceId>()
    private var linked: DeviceId? = null
    private val linking = object : DeviceLinkingUi {
        override val changes = linkChanges
        // The tab stays a candidate until it is linked.
        override suspend fun candidates() = listOf(tab).filter { it != linked }
        override fun awaitingCode() = awaiting
        override fun hasRequest() = false
        override fun approvedCode(): String? = null
        override suspend fun invite(device: DeviceId) = true.also { awaiting = listOf(device); linkChanges.value++ }
        // Only "246810" links the device and clears the awaiting list; the test types "246-810",
        // so the UI drops the dash before calling confirm.
        override suspend fun confirm(device: DeviceId, code: String) =
            (code == "246810").also { if (it) { linked = device; awaiting = emptyList() } }
        override suspend fun approve() = false
        override fun decline() = Unit
    }

    private var lowData = false
    private val calls = object : AppCalls {
        override val current = MutableStateFlow<AppCallSnapshot?>(null)
        override val videoSupported = false
        override suspend fun nameOf(user: UserId) = user.value
        override val self = UserId("me")
        override fun start(user: UserId, video: Boolean) = false
        override fun dismiss() = Unit
        override fun accept() = Unit
        override fun reject() = Unit
        override fun end() = Unit
        override fun setMuted(muted: Boolean) = Unit
        override fun setCamera(on: Boolean) = Unit
        // Reads and writes go through the test's own field, so the test can assert on the flag
        // directly.
        override val lowData get() = this@SettingsSectionsTest.lowData
        override fun setLowData(enabled: Boolean) { this@SettingsSectionsTest.lowData = enabled }
    }
    /**
     * Compose state, so assigning a section after show recomposes the content with that section.
     */
    private var section by mutableStateOf(SettingsSection.APPEARANCE)

    private fun show(data: SettingsData = SettingsData(emptyList(), emptyList(), emptyList(), null, false, null)) =
        rule.setContent {
            CompositionLocalProvider(
                LocalOnboardingBinding provides binding, LocalDiscoveryPreferenceSync provides sync,
                LocalBackupClient provides backups, LocalDeviceLinking provides linking, LocalAppCalls provides calls,
            ) {
                SettingsSectionContent(section, data, null, { unblocked = it }, { notice = it }, notice)
            }
        }

    /**
     * Waiting for idle after each click lets the work the click starts settle before the next step
     * or assertion.
     */
    private fun tap(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @After
    fun reset() {
        // These controllers are global, so values set by one test would carry into the next.
        ThemeController.mode = ThemeMode.SYSTEM
        LanguageController.current = AppLanguage.ENGLISH
        MotionController.reduceMotion = false
    }

    @Test
    fun themeLanguageAndReduceMotionApplyAtOnce() {
        show()
        tap(Strings.theme_dark)
        // Switching sections inside one composition shows that each choice is applied to the
        // controllers and saved as soon as it is tapped.
        section = SettingsSection.LANGUAGE
        tap(AppLanguage.HINDI.nativeName)
        section = SettingsSection.ACCESSIBILITY
        tap(Strings.settings_accessibility_reduce_motion)
        assertEquals(ThemeMode.DARK, ThemeController.mode)
        assertEquals(AppLanguage.HINDI, LanguageController.current)
        assertEquals(true, MotionController.reduceMotion)
        // All three choices land in the one stored settings value, with the theme saved as the
        // string "dark".
        assertEquals(UserSettings(language = LanguageCode.HIN, theme = "dark", reducedMotion = true), stored.settings)
    }

    @Test
    fun notificationsTurnOffAndOn() {
        section = SettingsSection.NOTIFICATIONS
        show()
        // Tapped twice: the first tap turns notifications off and saves, and the second turns them
        // back on.
        tap(Strings.message_notifications)
        assertEquals(false, stored.settings.notificationsEnabled)
        tap(Strings.message_notifications)
        assertEquals(true, stored.settings.notificationsEnabled)
    }

    @Test
    fun privacyUnblockAndChoicesSavedAndDiscoverabilitySent() {
        // Passed as the data's second list, which the privacy section shows with an unblock
        // action; tapping that action hands the contact to the callback that stores it in
        // unblocked.
        val blocked = Contact(ContactId("c1"), UserId("me"), UserId("amit"), null, "Amit", null, Instant.DISTANT_PAST, ContactSource.MANUAL, true, false)
        section = SettingsSection.PRIVACY
        show(SettingsData(emptyList(), listOf(blocked), emptyList(), null, false, null))
        tap(Strings.unblock)
        tap(Strings.last_seen_everyone)
        tap(Strings.privacy_read_receipts)
        tap(Strings.contact_discovery)
        assertEquals(LastSeenVisibility.EVERYONE, stored.lastSeenVisibility)
        assertEquals(true, stored.readReceipts)
        // Discoverability is both sent through the sync and kept in the stored settings.
        assertEquals(true, discoverable)
        assertEquals(true, stored.settings.contactDiscoveryEnabled)
        assertEquals(blocked, unblocked)
    }

    @Test
    fun smartFeaturesModeIsSaved() {
        section = SettingsSection.SMART_FEATURES
        show()
        tap(Strings.smart_features_on_device)
        assertEquals(CognitiveMode.ON_DEVICE, stored.smartFeatures)
    }

    @Test
    fun devicesListTheAccountsDevicesAndRevokeExplains() {
        fun device(id: DeviceId, name: String) = Device(
            id, UserId("me"), Platform.ANDROID, name, "", "", "", Instant.DISTANT_PAST, Instant.DISTANT_PAST,
            DeviceStatus.ACTIVE, DevicePermissions(),
        )
        section = SettingsSection.DEVICES
        show(SettingsData(listOf(device(self, "Pixel"), device(DeviceId("tab"), "Tab")), emptyList(), emptyList(), null, false, null))
        // The current device is found by comparing against the binding's current device, and its
        // row adds the current-device label after a middle dot.
        rule.onNodeWithText("Pixel · ${Strings.current_device}").assertExists()
        rule.onNodeWithText("Tab").assertExists()
        // Index 1 is the second revoke button, on the Tab row; the content reports through the
        // notice callback that revocation is unavailable.
        rule.onAllNodesWithText(Strings.revoke_device)[1].performClick()
        rule.waitForIdle()
        assertEquals(Strings.revocation_unavailable, notice)
        tap(Strings.device_link_invite)
        rule.onNodeWithText(Strings.device_link_code).performTextInput("246-810")
        tap(Strings.device_link_confirm)
        assertEquals(tab, linked)
    }

    @Test
    fun backupRecoveryCodeBackUpNowAndRestore() {
        section = SettingsSection.BACKUP
        show()
        tap(Strings.backup_create)
        rule.onNodeWithText("RC-1234-5678").assertExists()
        rule.onNodeWithText(Strings.backup_code_confirm_prompt).performTextInput("RC-1234-5678")
        tap(Strings.backup_code_done)
        rule.onNodeWithText(Strings.backup_saved).assertExists()
        // Cleared after confirming, so the later assertion proves that back up now itself wrote
        // the time.
        lastBackup = null
        // Offline, the backup fails with the client's own error and the panel says so.
        offline = true
        tap(Strings.backup_backup_now)
        rule.onNodeWithText(Strings.backup_failed).assertExists()
        offline = false
        tap(Strings.backup_backup_now)
        rule.onNodeWithText(Strings.backup_done).assertExists()
        assertEquals(1_000L, lastBackup)
        // Restore asks for the recovery code again, and the last node with the restore label is
        // the button that submits it.
        tap(Strings.backup_restore)
        rule.onNodeWithText(Strings.backup_code_confirm_prompt).performTextInput("RC-1234-5678")
        rule.onAllNodesWithText(Strings.backup_restore).onLast().performClick()
        rule.waitForIdle()
        rule.onNodeWithText(Strings.backup_restored).assertExists()
        assertEquals("RC-1234-5678", restoredWith)
    }

    @Test
    fun lowDataCallsSwitch() {
        section = SettingsSection.CALLS
        show()
        // The calls section has one toggle, the low-data switch, so it can be matched by
        // toggleability alone.
        rule.onNode(isToggleable()).performClick()
        assertEquals(true, lowData)
    }
}
