/*
 * Draws the settings screen: a grouped root list of sub-sections, and one page per sub-section
 * whose rows are added by LazyListScope builders. Most editable rows get the account preferences
 * repository from the onboarding binding composition local and load their own copy in a
 * LaunchedEffect. On tap they launch a suspend action that reloads, changes one field, saves, and
 * updates the shown state only on success. Rows share no state except the stored preferences, and
 * failures or missing capabilities reach the caller as a message through onUnavailable or
 * onFailure. The language and motion controllers change only after their save succeeds.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.Platform
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SectionHeader
import com.daldato.ui.components.UnavailableNotice
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.contacts.reconcileDiscoveryPreference
import com.daldato.ui.format.UiFormat
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.legal.LegalDocument
import com.daldato.ui.legal.LegalLinkRow
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.onboarding.languageStatus
import com.daldato.ui.onboarding.toAccountLanguage
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import kotlinx.coroutines.launch

/** The support contact address. */
const val SUPPORT_EMAIL = "contact@mail.example"

/** The root list's groups of sub-sections, in display order. */
fun settingsGroups(): List<Pair<String, List<SettingsSection>>> = listOf(
    Strings.settings_group_account to listOf(
        SettingsSection.ACCOUNT, SettingsSection.PRIVACY, SettingsSection.SECURITY,
        SettingsSection.DEVICES, SettingsSection.BACKUP
    ),
    Strings.settings_group_app to listOf(
        SettingsSection.NOTIFICATIONS, SettingsSection.CHATS,
        SettingsSection.CALLS, SettingsSection.DATA_STORAGE
    ),
    Strings.settings_group_personal to listOf(
        SettingsSection.APPEARANCE, SettingsSection.LANGUAGE,
        SettingsSection.ACCESSIBILITY, SettingsSection.SMART_FEATURES,
        SettingsSection.VAYA
    ),
    Strings.settings_group_more to listOf(
        SettingsSection.PAYMENTS,
        SettingsSection.HELP, SettingsSection.ABOUT
    )
)

/** The visible title of a sub-section. */
fun settingsSectionTitle(section: SettingsSection): String = when (section) {
    // The when is an exhaustive expression with no else branch, so a new SettingsSection entry
    // will not compile until it gets a title here and an icon in settingsSectionIcon.
    SettingsSection.ACCOUNT -> Strings.settings_account
    SettingsSection.PRIVACY -> Strings.settings_privacy
    SettingsSection.SECURITY -> Strings.settings_security
    SettingsSection.NOTIFICATIONS -> Strings.settings_notifications
    SettingsSection.CHATS -> Strings.chats
    SettingsSection.CALLS -> Strings.calls
    SettingsSection.DATA_STORAGE -> Strings.settings_data
    SettingsSection.DEVICES -> Strings.linked_devices
    SettingsSection.LANGUAGE -> Strings.settings_language
    SettingsSection.APPEARANCE -> Strings.settings_appearance
    SettingsSection.HELP -> Strings.settings_help
    SettingsSection.ABOUT -> Strings.settings_about_legal
    SettingsSection.BACKUP -> Strings.settings_backup
    SettingsSection.ACCESSIBILITY -> Strings.settings_accessibility
    SettingsSection.SMART_FEATURES -> Strings.settings_smart_features
    SettingsSection.VAYA -> Strings.vaya_settings
    SettingsSection.PAYMENTS -> Strings.settings_payments
}

/**
 * VAYA reuses the Chats icon, so in the root list it differs from CHATS only by its title.
 */
private fun settingsSectionIcon(section: SettingsSection): AppIcon = when (section) {
    SettingsSection.ACCOUNT -> AppIcon.Account
    SettingsSection.PRIVACY -> AppIcon.Privacy
    SettingsSection.SECURITY -> AppIcon.Security
    SettingsSection.NOTIFICATIONS -> AppIcon.Notifications
    SettingsSection.CHATS -> AppIcon.Chats
    SettingsSection.CALLS -> AppIcon.Calls
    SettingsSection.DATA_STORAGE -> AppIcon.Storage
    SettingsSection.DEVICES -> AppIcon.Device
    SettingsSection.LANGUAGE -> AppIcon.Globe
    SettingsSection.APPEARANCE -> AppIcon.Palette
    SettingsSection.HELP -> AppIcon.Help
    SettingsSection.ABOUT -> AppIcon.Info
    SettingsSection.BACKUP -> AppIcon.Backup
    SettingsSection.ACCESSIBILITY -> AppIcon.Accessibility
    SettingsSection.SMART_FEATURES -> AppIcon.Assistant
    SettingsSection.VAYA -> AppIcon.Chats
    SettingsSection.PAYMENTS -> AppIcon.Payments
}

/**
 * The categorised root list; the open sub-section, if any, is highlighted.
 */
@Composable
fun SettingsHomeContent(
    section: SettingsSection?,
    onOpen: (SettingsSection) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every item key must be unique across the whole list. The "group:" prefix keeps header keys
    // apart from section names, and each section appears in exactly one group of settingsGroups.
    // Listing a section in two groups would give two items the same key, which LazyColumn rejects
    // at runtime.
    LazyColumn(modifier.fillMaxSize()) {
        settingsGroups().forEach { (label, sections) ->
            item(key = "group:$label") { SectionHeader(label) }
            // Only the row equal to section gets the surfaceVariant container. When section is
            // null, no row matches and none is highlighted.
            items(sections, key = { it.name }) { entry ->
                ListItem(
                    headlineContent = { Text(settingsSectionTitle(entry)) },
                    leadingContent = { SaatvaIcon(settingsSectionIcon(entry), null) },
                    colors = if (entry == section)
                        ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                    else
                        ListItemDefaults.colors(),
                    modifier = Modifier.clickable { onOpen(entry) }
                )
            }
        }
    }
}

/**
 * One settings sub-section as its own page, with an optional back action.
 */
@Composable
fun SettingsSectionContent(
    section: SettingsSection,
    data: SettingsData,
    onBack: (() -> Unit)?,
    onUnblock: (Contact) -> Unit,
    onUnavailable: (String) -> Unit,
    /** A result message for the section to show, if any. */
    notice: String?,
    modifier: Modifier = Modifier,
) {
    // The LazyColumn builder below is not a composable context and cannot read composition locals.
    // Both values are therefore read here and passed into the section builders that need them.
    val backupClient = LocalBackupClient.current
    val calls = LocalAppCalls.current
    SaatvaPage(
        title = settingsSectionTitle(section),
        modifier = modifier,
        onBack = onBack
    ) {
        // While loading, no section rows are composed, so none of their LaunchedEffect loads start
        // until data.isLoading turns false.
        if (data.isLoading) {
            LoadingState()
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Each branch only appends items to this one LazyColumn. The page scrolls as one
                // list even when a section, such as DEVICES, adds several blocks.
                when (section) {
                    SettingsSection.SMART_FEATURES -> smartFeatureSection(data, onUnavailable)
                    SettingsSection.VAYA -> vayaSection(onUnavailable)
                    SettingsSection.ACCOUNT -> accountSection(onUnavailable)
                    SettingsSection.PRIVACY -> privacySection(data, onUnavailable, onUnblock)
                    SettingsSection.SECURITY -> securitySection(onUnavailable)
                    SettingsSection.NOTIFICATIONS -> notificationSection(onUnavailable)
                    SettingsSection.CHATS -> chatSection(onUnavailable)
                    SettingsSection.CALLS -> callSection(calls, onUnavailable)
                    SettingsSection.DATA_STORAGE -> dataSection(onUnavailable)
                    SettingsSection.DEVICES -> deviceSection(data, notice, onUnavailable)
                    SettingsSection.LANGUAGE -> languageSection(onUnavailable)
                    SettingsSection.APPEARANCE -> appearanceSection(onUnavailable)
                    SettingsSection.BACKUP -> backupSection(data, backupClient, onUnavailable)
                    SettingsSection.ACCESSIBILITY -> accessibilitySection(onUnavailable)
                    SettingsSection.PAYMENTS -> paymentsSection()
                    SettingsSection.HELP -> helpSection(onUnavailable)
                    SettingsSection.ABOUT -> aboutSection(onUnavailable)
                }
            }
        }
    }
}


private fun LazyListScope.accountSection(onUnavailable: (String) -> Unit) {
    // AccountStatusRow derives its text from the onboarding stage, not from data.
    item { AccountStatusRow() }
    item { AccountProfileRow(onUnavailable) }
    // The username and phone rows pass Strings.account_unavailable as their message. No account
    // field is read or edited in this section.
    item { UnavailableRow(AppIcon.Account, Strings.profile_username, Strings.account_unavailable, onUnavailable) }
    item { UnavailableRow(AppIcon.Lock, Strings.profile_phone, Strings.account_unavailable, onUnavailable) }
    // destructive = true sets the row apart from the other account rows.
    item {
        UnavailableRow(AppIcon.Block, Strings.settings_delete_account, Strings.account_unavailable, onUnavailable, destructive = true)
    }
}

private fun LazyListScope.privacySection(data: SettingsData, onUnavailable: (String) -> Unit, onUnblock: (Contact) -> Unit) {
    // The load error from data is shown above the privacy rows only when it is non-null. The rows
    // below still render and load their own preferences.
    data.error?.let { error -> item { UnavailableNotice(error, Modifier.padding(16.dp)) } }
    item { LastSeenPreferences(onUnavailable) }
    // Read receipts come from a top-level field of the preferences, unlike the notification flags,
    // which are nested under settings.
    item { PersistedPreference(Strings.privacy_read_receipts, { it.readReceipts }, ReadReceiptsUpdater, onUnavailable) }
    item { DiscoverabilityPreference(onUnavailable) }
    item { UnavailableRow(AppIcon.Lock, Strings.privacy_profile_photo, Strings.privacy_store_unavailable, onUnavailable) }
    item { SectionHeader(Strings.privacy_blocked) }
    // The placeholder is added only for an empty list. items with zero entries then adds nothing,
    // so the two never appear together.
    if (data.blocked.isEmpty()) item { ListItem(headlineContent = { Text(Strings.no_blocked_contacts) }) }
    // Each row captures its own contact, so the trailing button passes it to onUnblock.
    items(data.blocked, key = { it.contactId.value }) { contact ->
        ListItem(
            headlineContent = { Text(contact.displayName) },
            trailingContent = { TextButton(onClick = { onUnblock(contact) }) { Text(Strings.unblock) } },
        )
    }
}

/**
 * This section has only the recovery phrase row, with recovery_phrase_purpose as its description.
 */
private fun LazyListScope.securitySection(onUnavailable: (String) -> Unit) {
    item {
        UnavailableRow(AppIcon.Lock, Strings.recovery_phrase, Strings.recovery_unavailable, onUnavailable, description = Strings.recovery_phrase_purpose)
    }
}

// Message and call notifications are separate flags, each with its own row.
private fun LazyListScope.notificationSection(onUnavailable: (String) -> Unit) {
    // Each PersistedPreference loads its own copy. Saving one flag reloads the stored preferences
    // first, so a change just saved by the other row is not overwritten.
    item {
        PersistedPreference(Strings.message_notifications, { it.settings.notificationsEnabled },
            { p, on -> p.copy(settings = p.settings.copy(notificationsEnabled = on)) }, onUnavailable)
    }
    item {
        PersistedPreference(Strings.call_notifications, { it.settings.callNotificationsEnabled },
            { p, on -> p.copy(settings = p.settings.copy(callNotificationsEnabled = on)) }, onUnavailable)
    }
}

/**
 * Chat history transfer is the only chat row, and it always reports chat_settings_unavailable.
 */
private fun LazyListScope.chatSection(onUnavailable: (String) -> Unit) {
    item { UnavailableRow(AppIcon.Storage, Strings.chat_history_transfer, Strings.chat_settings_unavailable, onUnavailable) }
}

/** The low-data switch needs a platform that models the bandwidth mode; elsewhere it is unavailable. */
private fun LazyListScope.callSection(calls: AppCalls?, onUnavailable: (String) -> Unit) {
    // calls?.lowData is copied into a local so that the non-null check on it can be relied on when
    // it is passed to LowDataCallsItem. The interactive row needs both calls and low to be
    // non-null; otherwise CallsLowDataRow is shown.
    val low = calls?.lowData
    if (calls != null && low != null) item { LowDataCallsItem(low, calls) } else item { CallsLowDataRow(onUnavailable) }
    // The transcription language row is added whether or not low-data calls are available.
    item { TranscriptionLanguageRow(onUnavailable) }
}

private fun LazyListScope.dataSection(onUnavailable: (String) -> Unit) {
    // Data and storage has two rows, storage usage then auto-download, each given the same failure
    // callback.
    item { StorageUsageRow(onUnavailable) }
    item { AutoDownloadRow(onUnavailable) }
}

private fun LazyListScope.deviceSection(data: SettingsData, notice: String?, onUnavailable: (String) -> Unit) {
    // A notice passed in from outside, for example the result of a device action, is shown above
    // the device list.
    notice?.let { shown -> item { UnavailableNotice(shown, Modifier.padding(16.dp)) } }
    item {
        // The binding is read inside the item content, which is composable, unlike the section
        // builder around it.
        val binding = LocalOnboardingBinding.current
        // The owner is found by matching the current device's id. With no binding, or no listed
        // device with that id, userId is null and only the unavailable text is shown. Example:
        // devices A(user 1, current), B(user 1), C(user 2) give rows A and B.
        val userId = data.devices.firstOrNull { it.deviceId == binding?.currentDevice }?.userId
        if (userId == null) {
            Text(text = Strings.account_unavailable, modifier = Modifier.padding(16.dp))
        } else {
            // Every device owned by the same user as the current device, itself included.
            Column { data.devices.filter { it.userId == userId }.forEach { DeviceRow(it, onUnavailable) } }
        }
    }
    item {
        // Without a LocalDeviceLinking value an unavailable row stands in for the linking controls.
        val ui = LocalDeviceLinking.current
        if (ui == null) {
            UnavailableRow(AppIcon.Device, Strings.link_new_device, Strings.device_linking_unavailable, onUnavailable)
        } else {
            DeviceLinkingContent(ui)
        }
    }
}

private fun LazyListScope.languageSection(onUnavailable: (String) -> Unit) {
    // Rows are keyed by language tag, so two AppLanguage entries with the same tag would clash as
    // list keys.
    items(AppLanguage.entries.toList(), key = { it.tag }) { LanguageRow(it, onUnavailable) }
}

private fun LazyListScope.appearanceSection(onUnavailable: (String) -> Unit) {
    // One radio row per ThemeMode, keyed by enum name, in declaration order.
    items(ThemeMode.entries.toList(), key = { it.name }) { ThemeRow(it, onUnavailable) }
}

/** A backup client replaces the unavailable row with its own panel. */
private fun LazyListScope.backupSection(data: SettingsData, client: BackupClient?, onUnavailable: (String) -> Unit) {
    // The latest-backup row is shown whether or not a backup client exists.
    item { BackupStatus(data.backups) }
    if (client != null) {
        item { BackupPanel(client) }
    } else {
        item { UnavailableRow(AppIcon.Backup, Strings.backup_now, Strings.backup_action_unavailable, onUnavailable) }
    }
}

private fun LazyListScope.accessibilitySection(onUnavailable: (String) -> Unit) {
    item { ReduceMotionRow(onUnavailable) }
}

/** Payments are not offered in this version. */
private fun LazyListScope.paymentsSection() {
    // A fixed, non-clickable row. It takes no callback because nothing can be tapped.
    item {
        ListItem(
            headlineContent = { Text(Strings.payments_coming_soon) },
            supportingContent = { Text(Strings.payments_coming_soon_note) },
            leadingContent = { SaatvaIcon(AppIcon.Payments, null) },
        )
    }
}

private fun LazyListScope.helpSection(onUnavailable: (String) -> Unit) {
    // The same address twice: once without a scheme, and once as the full https URL.
    item { LinkRow(AppIcon.Help, Strings.help_center, "appvendor.example/help", "https://appvendor.example/help/", onUnavailable) }
    // The address bare and as a mailto: URI, a scheme that targets an email client.
    item {
        LinkRow(AppIcon.Help, Strings.contact_support, "contact@appvendor.example", "mailto:contact@appvendor.example", onUnavailable)
    }
}

// The title and link of each document are resolved inside LegalLinkRow.
private fun LazyListScope.aboutSection(onUnavailable: (String) -> Unit) {
    // The legal documents are listed in this order: terms, privacy, open source.
    item { LegalLinkRow(LegalDocument.TERMS, onUnavailable) }
    item { LegalLinkRow(LegalDocument.PRIVACY, onUnavailable) }
    item { LegalLinkRow(LegalDocument.OPEN_SOURCE, onUnavailable) }
}

/** The consented mode, then the stored choice offering every [CognitiveMode]. */
private fun LazyListScope.smartFeatureSection(data: SettingsData, onUnavailable: (String) -> Unit) {
    // This row shows data.cognitiveMode from SettingsData. The choice group below reads
    // smartFeatures from the stored preferences, and saving there updates only that group's own
    // state, not this label.
    item {
        ListItem(
            headlineContent = { Text(Strings.cognitive_features) },
            supportingContent = { Text(cognitiveModeLabel(data.cognitiveMode)) },
            leadingContent = { SaatvaIcon(AppIcon.Assistant, null) },
        )
    }
    item {
        // cognitiveModeLabel accepts null, so it serves as the label function here. The not-set
        // label never becomes a row, because choices are only the enum entries, and a stored value
        // equal to none of them leaves every radio unselected.
        AccountChoicePreferences(Strings.smart_features_mode, CognitiveMode.entries.toList(), ::cognitiveModeLabel,
            { it.smartFeatures }, { p, mode -> p.copy(smartFeatures = mode) }, onUnavailable)
    }
}

private fun LazyListScope.vayaSection(onUnavailable: (String) -> Unit) {
    item { UnavailableRow(AppIcon.Chats, Strings.vaya_manage_memory, Strings.vaya_memory_unavailable, onUnavailable) }
}


/** The shown label of a mode, or of no mode set. */
fun cognitiveModeLabel(mode: CognitiveMode?): String = when (mode) {
    // The only branch reached for a missing mode; the other three map each CognitiveMode entry to
    // its label.
    null -> Strings.smart_features_not_set
    CognitiveMode.OFF -> Strings.smart_features_off
    CognitiveMode.ON_DEVICE -> Strings.smart_features_on_device
    CognitiveMode.ENHANCED -> Strings.smart_features_enhanced
}

/** Shows the newest backup in the list, or that there is none. */
@Composable
private fun BackupStatus(backups: List<BackupMetadata>) {
    // maxByOrNull picks the largest createdAt, with ties going to the first in list order. An
    // empty list gives null and the no_backups text. Example: backups created at 10 and 30 show
    // the one from 30, with its date and formatted size.
    val latest = backups.maxByOrNull { it.createdAt }
    ListItem(
        headlineContent = { Text(Strings.latest_backup) },
        supportingContent = {
            Text(
                if (latest == null) Strings.no_backups
                else "${UiFormat.shortDateTime(latest.createdAt)} · ${latest.sizeBytes.formatBytes()}"
            )
        },
        leadingContent = { SaatvaIcon(AppIcon.Backup, null) }
    )
}

/**
 * The fully qualified call routes to the media formatter, keeping the byte text the same as
 * elsewhere in the app.
 */
private fun Long.formatBytes(): String = com.daldato.ui.media.formatBytes(this)

/** The product name for a linked-device state, never the enum's identifier. */
fun deviceStatusLabel(status: DeviceStatus): String = when (status) {
    // Exhaustive over DeviceStatus, so a new status will not compile until it has a label.
    DeviceStatus.UNVERIFIED -> Strings.device_unverified
    DeviceStatus.VERIFIED -> Strings.device_verified
    DeviceStatus.ACTIVE -> Strings.device_active
    DeviceStatus.REVOKED -> Strings.device_revoked
    DeviceStatus.TRUSTED -> Strings.device_trusted
    DeviceStatus.EXPIRED -> Strings.device_expired
}

/**
 * Exhaustive over Platform. The desktop label covers DESKTOP_JVM.
 */
private fun platformLabel(platform: Platform): String = when (platform) {
    Platform.ANDROID -> Strings.platform_android
    Platform.IOS -> Strings.platform_ios
    Platform.DESKTOP_JVM -> Strings.platform_desktop
    Platform.WEB -> Strings.platform_web
}

/** One linked device with its state; a device that is not revoked gets an action button. */
@Composable
private fun DeviceRow(device: Device, onUnavailable: (String) -> Unit) {
    val binding = LocalOnboardingBinding.current
    // With no binding, no row is marked as the current device.
    val isCurrent = binding?.currentDevice == device.deviceId
    ListItem(
        headlineContent = {
            Text(device.deviceName + if (isCurrent) " · ${Strings.current_device}" else "")
        },
        supportingContent = {
            Text(
                "${platformLabel(device.platform)} · ${deviceStatusLabel(device.status)} · ${Strings.last_active} ${UiFormat.shortDateTime(device.lastActiveAt)}"
            )
        },
        leadingContent = { SaatvaIcon(AppIcon.Device, null) },
        trailingContent = {
            if (device.status != DeviceStatus.REVOKED) {
                // The error-coloured revoke button does not revoke anything. deviceRowAction only
                // reports revocation_unavailable through onUnavailable.
                TextButton(onClick = deviceRowAction(onUnavailable)) {
                    Text(Strings.revoke_device, color = MaterialTheme.colorScheme.error)
                }
            }
        }
    )
}

/** One language: its native name, its status and, if it reads right to left, that too. */
@Composable
private fun LanguageRow(language: AppLanguage, onUnavailable: (String) -> Unit) {
    // The coroutine scope is tied to this row's composition, so a pending languageAction is
    // cancelled if the row leaves the composition.
    val scope = rememberCoroutineScope()
    val binding = LocalOnboardingBinding.current
    // Selected only when the controller's current language is this one.
    val selected = LanguageController.current == language
    // The RadioButton's onClick is null, so the whole row is the selectable target and a tap
    // anywhere launches languageAction, even on the language already selected.
    ListItem(
        headlineContent = { Text(language.nativeName) },
        supportingContent = {
            Text(languageStatus(language) + if (language.isRtl) " · ${Strings.right_to_left}" else "")
        },
        leadingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(
            selected = selected,
            role = Role.RadioButton
        ) { scope.launch { languageAction(binding, language, onUnavailable) } }
    )
}

/** The reduce-motion switch. */
@Composable
private fun ReduceMotionRow(onUnavailable: (String) -> Unit) {
    // The switch and toggleable use the value read here. toggleable hands the negated value to
    // reduceMotionAction, and the controller flips only after a successful save.
    val scope = rememberCoroutineScope()
    val binding = LocalOnboardingBinding.current
    // Read from the global MotionController rather than the stored preferences, so the switch
    // shows the applied state.
    val reduced = MotionController.reduceMotion
    ListItem(
        headlineContent = { Text(Strings.settings_accessibility_reduce_motion) },
        supportingContent = {
            Text(
                if (MotionController.reduceMotion) Strings.settings_accessibility_reduce_motion_on
                else Strings.settings_accessibility_reduce_motion_off
            )
        },
        leadingContent = { SaatvaIcon(AppIcon.Accessibility, null) },
        trailingContent = { Switch(checked = reduced, onCheckedChange = null) },
        modifier = Modifier.toggleable(
            value = reduced,
            role = Role.Switch
        ) { scope.launch { reduceMotionAction(binding, it, onUnavailable) } }
    )
}

/** One theme choice, selected when it is the theme controller's mode. */
@Composable
private fun ThemeRow(mode: ThemeMode, onUnavailable: (String) -> Unit) {
    // Selection follows ThemeController.mode, and a tap hands the chosen mode to saveThemeMode
    // with the binding and failure callback.
    val scope = rememberCoroutineScope()
    val binding = LocalOnboardingBinding.current
    val selected = ThemeController.mode == mode
    // Exhaustive over ThemeMode, so each mode has exactly one label.
    val label = when (mode) {
        ThemeMode.SYSTEM -> Strings.theme_system
        ThemeMode.LIGHT -> Strings.theme_light
        ThemeMode.DARK -> Strings.theme_dark
    }
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(
            selected = selected,
            role = Role.RadioButton
        ) { scope.launch { saveThemeMode(binding, mode, onUnavailable) } }
    )
}

/**
 * The contact-discovery switch. The stored preference is reconciled with the
 * discovery sync before it is loaded; the switch needs both to be present.
 */
@Composable
private fun DiscoverabilityPreference(onFailure: (String) -> Unit) {
    // The switch needs both the binding and the discovery sync. If either is missing, the row
    // stays disabled and shows off.
    val binding = LocalOnboardingBinding.current
    val sync = LocalDiscoveryPreferenceSync.current
    val scope = rememberCoroutineScope()
    // Keyed on binding, so a new binding drops the old loaded value until the effect reloads it.
    // saving has no key and survives binding changes.
    val current = remember(binding) { mutableStateOf<AccountSetupPreferences?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Reconciliation runs before the load, so the value shown is the one left after the sync and
    // the stored preference are brought together. The effect restarts when either binding or sync
    // changes.
    LaunchedEffect(binding, sync) {
        reconcileDiscoveryPreference(binding?.settings, sync)
        current.value = binding?.settings?.load()?.getOrNull()
    }
    // The switch shows off until a value has loaded, or when loading failed.
    val checked = current.value?.settings?.contactDiscoveryEnabled ?: false
    // Enabled does not wait for the load. A tap before it finishes still works, because
    // discoverabilityAction loads the preferences itself.
    val enabled = binding != null && sync != null && !saving.value
    ListItem(
        headlineContent = { Text(Strings.contact_discovery) },
        supportingContent = { Text(Strings.contact_discovery_note) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null, enabled = enabled) },
        modifier = Modifier.toggleable(
            value = checked,
            enabled = enabled,
            role = Role.Switch
        ) { scope.launch { discoverabilityAction(binding, sync, it, onFailure, saving, current) } }
    )
}

/** A switch bound to one stored account preference. */
@Composable
private fun PersistedPreference(
    label: String,
    read: (AccountSetupPreferences) -> Boolean,
    change: (AccountSetupPreferences, Boolean) -> AccountSetupPreferences,
    onFailure: (String) -> Unit
) {
    // Each instance loads and holds its own preferences copy and saving flag, so two switches on
    // one page track their values separately.
    val binding = LocalOnboardingBinding.current
    val scope = rememberCoroutineScope()
    val current = remember(binding) { mutableStateOf<AccountSetupPreferences?>(null) }
    val saving = remember { mutableStateOf(false) }
    // A failed load leaves current null, which keeps the switch disabled and shows
    // not_available_right_now.
    LaunchedEffect(binding) { current.value = binding?.settings?.load()?.getOrNull() }
    // Off until the stored value has loaded.
    val shown = current.value?.let(read) ?: false
    // toggleable passes the new value, the negation of shown. accountChoiceAction applies it
    // through change and updates current only after the save succeeds.
    val toggle: (Boolean) -> Unit = {
        scope.launch { accountChoiceAction(binding, onFailure, saving, change, it, current) }
    }
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = {
            Text(
                if (current.value == null) Strings.not_available_right_now
                else Strings.preferences_only_note
            )
        },
        trailingContent = {
            Switch(
                checked = shown,
                onCheckedChange = null,
                // Disabled until the value has loaded and while a save runs.
                enabled = current.value != null && !saving.value
            )
        },
        modifier = Modifier.toggleable(
            value = shown,
            enabled = current.value != null && !saving.value,
            role = Role.Switch,
            onValueChange = toggle
        )
    )
}

/** The shown label of each last-seen choice. */
private val LAST_SEEN_LABEL: (LastSeenVisibility) -> String = {
    when (it) {
        // Exhaustive over LastSeenVisibility, so a new visibility will not compile until it has a
        // label.
        LastSeenVisibility.EVERYONE -> Strings.last_seen_everyone
        LastSeenVisibility.CONTACTS -> Strings.last_seen_contacts
        LastSeenVisibility.NOBODY -> Strings.last_seen_nobody
    }
}
/**
 * Paired with LAST_SEEN_CHANGE: this reads the field that the change lambda replaces.
 */
private val LAST_SEEN_READ: (AccountSetupPreferences) -> LastSeenVisibility =
    { it.lastSeenVisibility }
/**
 * The copy replaces only lastSeenVisibility. Every other account preference is carried over
 * unchanged.
 */
private val LAST_SEEN_CHANGE: (AccountSetupPreferences, LastSeenVisibility) -> AccountSetupPreferences =
    { p, v -> p.copy(lastSeenVisibility = v) }

/**
 * Binds the generic choice group to the last-seen field, with the choices in LastSeenVisibility
 * declaration order.
 */
@Composable
private fun LastSeenPreferences(onFailure: (String) -> Unit) = AccountChoicePreferences(
    title = Strings.privacy_last_seen_online,
    choices = LastSeenVisibility.entries.toList(),
    label = LAST_SEEN_LABEL,
    read = LAST_SEEN_READ,
    change = LAST_SEEN_CHANGE,
    onFailure = onFailure
)

/**
 * A choice group bound to one account preference: loads the stored value and
 * saves a tapped choice — like [PersistedPreference], for a selection instead
 * of a switch.
 */
@Composable
private fun <T> AccountChoicePreferences(
    title: String,
    choices: List<T>,
    label: (T) -> String,
    read: (AccountSetupPreferences) -> T,
    change: (AccountSetupPreferences, T) -> AccountSetupPreferences,
    onFailure: (String) -> Unit
) {
    // Like PersistedPreference, one load and one saving flag are shared by all radio rows of this
    // group, but not with other groups.
    val binding = LocalOnboardingBinding.current
    val scope = rememberCoroutineScope()
    val current = remember(binding) { mutableStateOf<AccountSetupPreferences?>(null) }
    val saving = remember { mutableStateOf(false) }
    // A failed load or missing binding leaves current null. Every row then stays unselected and
    // disabled, and the footer shows not_available_right_now.
    LaunchedEffect(binding) { current.value = binding?.settings?.load()?.getOrNull() }
    Column {
        SectionHeader(title)
        choices.forEach { choice ->
            val selected = current.value?.let(read) == choice
            // All rows are disabled together while any one choice is being saved, so only one save
            // from this group runs at a time.
            val enabled = current.value != null && !saving.value
            ListItem(
                headlineContent = { Text(label(choice)) },
                leadingContent = { RadioButton(selected = selected, onClick = null, enabled = enabled) },
                modifier = Modifier.selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton
                ) {
                    // Each row's lambda captures its own choice, which accountChoiceAction passes
                    // to change.
                    scope.launch { accountChoiceAction(binding, onFailure, saving, change, choice, current) }
                }
            )
        }
        // The footer switches from the unavailable text to the preferences note once a value has
        // loaded.
        if (current.value == null) {
            Text(Strings.not_available_right_now)
        } else {
            Text(
                Strings.preferences_only_note,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** The signed-in account's verification status. */
@Composable
private fun AccountStatusRow() {
    // Starts as not verified and stays so when the binding is missing or state() fails.
    val binding = LocalOnboardingBinding.current
    val verified = remember(binding) { mutableStateOf(false) }
    LaunchedEffect(binding) {
        // Any successfully read stage other than OTP_VERIFICATION counts as verified. For example,
        // a state still at OTP_VERIFICATION shows not_available_right_now.
        verified.value = binding?.state?.invoke()?.getOrNull()
            ?.let { it.stage != OnboardingStage.OTP_VERIFICATION } ?: false
    }
    ListItem(
        headlineContent = { Text(Strings.account_status) },
        supportingContent = {
            Text(if (verified.value) Strings.verified else Strings.not_available_right_now)
        }
    )
}

/** A link shown as selectable text, opened only on an explicit tap. */
@Composable
private fun LinkRow(icon: AppIcon, title: String, shown: String, uri: String, onFailure: (String) -> Unit) {
    // The handler is read once per composition and used inside the click lambda.
    val uriHandler = LocalUriHandler.current
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = {
            SelectionContainer {
                // SelectionContainer lets the user select and copy the shown text. Opening the
                // link happens only through the row's clickable.
                Text(
                    shown,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        leadingContent = { SaatvaIcon(icon, null) },
        modifier = Modifier.clickable {
            // An exception from openUri, for example when no app can handle the URI, is caught and
            // turned into a message instead of propagating.
            runCatching { uriHandler.openUri(uri) }.onFailure {
                // The {target} placeholder is filled with the shown text, not the full URI.
                onFailure(Strings.link_open_failed.replace("{target}", shown))
            }
        }
    )
}

/** Tapping revoke explains that removing a device is not offered yet. */
private fun deviceRowAction(onUnavailable: (String) -> Unit): () -> Unit = { onUnavailable(Strings.revocation_unavailable) }

/** Saves the language, then switches the app to it; a missing binding or failed save reports instead. */
private suspend fun languageAction(binding: OnboardingBinding?, language: AppLanguage, onUnavailable: (String) -> Unit) {
    // With no binding, the result is null and isSuccess == true is false, so a missing binding
    // reports preferences_save_failed just like a failed save. The controller changes only on
    // success.
    val result = binding?.settings?.selectLanguage(language.toAccountLanguage())
    if (result?.isSuccess == true) LanguageController.current = language else onUnavailable(Strings.preferences_save_failed)
}

/** Saves the reduce-motion flag, then applies it, as [saveThemeMode] does for the theme. */
private suspend fun reduceMotionAction(binding: OnboardingBinding?, reduced: Boolean, onUnavailable: (String) -> Unit) {
    // Preferences are reloaded fresh, and only reducedMotion is replaced, so other stored settings
    // are kept.
    val repository = binding?.settings
    val current = repository?.load()?.getOrNull()
    // A missing repository or failed load reports preferences_save_failed without trying to save.
    if (repository == null || current == null) return onUnavailable(Strings.preferences_save_failed)
    repository.save(current.copy(settings = current.settings.copy(reducedMotion = reduced)))
        .onSuccess { MotionController.reduceMotion = reduced }
        .onFailure { onUnavailable(Strings.preferences_save_failed) }
}

/**
 * Sends the discovery choice through the sync first and stores it only once the sync took it, so
 * the stored value never claims what the server was not told.
 */
private suspend fun discoverabilityAction(
    binding: OnboardingBinding?,
    sync: DiscoveryPreferenceSync?,
    enabled: Boolean,
    onFailure: (String) -> Unit,
    saving: MutableState<Boolean>,
    current: MutableState<AccountSetupPreferences?>,
) {
    // With no binding this returns without any message, unlike accountChoiceAction, which reports
    // preferences_save_failed.
    val repository = binding?.settings ?: return
    // saving disables the switch for the whole exchange. The finally block below resets it even on
    // failure or cancellation.
    saving.value = true
    try {
        val loaded = repository.load().getOrNull()
        val updated = loaded?.copy(settings = loaded.settings.copy(contactDiscoveryEnabled = enabled))
        // && short-circuits in order: with no loaded preferences the sync is never called, and
        // save runs only after sync.apply returned true. If the save then fails, the failure is
        // reported and current keeps its old value.
        if (updated != null && sync?.apply(enabled) == true && repository.save(updated).isSuccess) {
            current.value = updated
        } else {
            onFailure(Strings.preferences_save_failed)
        }
    } finally {
        saving.value = false
    }
}

/**
 * Saves one changed preference onto the stored ones, reloaded first so that a change made through
 * another row is kept; the shown value follows only a successful save.
 */
private suspend fun <T> accountChoiceAction(
    binding: OnboardingBinding?,
    onFailure: (String) -> Unit,
    saving: MutableState<Boolean>,
    change: (AccountSetupPreferences, T) -> AccountSetupPreferences,
    value: T,
    current: MutableState<AccountSetupPreferences?>,
) {
    // return with onFailure makes a missing binding report and stop in one step, before saving is
    // touched.
    val repository = binding?.settings ?: return onFailure(Strings.preferences_save_failed)
    saving.value = true
    // Reloading gives the latest stored preferences, and change replaces one field. Example:
    // stored last-seen CONTACTS with read receipts on, tapping NOBODY saves NOBODY with read
    // receipts still on.
    val updated = repository.load().getOrNull()?.let { change(it, value) }
    // current follows only a successful save. A failed load or save leaves the shown value
    // unchanged and reports instead.
    if (updated != null && repository.save(updated).isSuccess) current.value = updated
    else onFailure(Strings.preferences_save_failed)
    // Re-enables the rows once the save attempt has finished.
    saving.value = false
}
