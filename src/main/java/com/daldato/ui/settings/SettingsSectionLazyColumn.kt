/*
 * Builds the rows of a settings screen's lazy list for the one section it was given. The class is
 * itself a function of LazyListScope, so an instance can be passed where list content is expected.
 * Calling it adds the optional notice and error banners first, then switches on the section to add
 * that section's headers and rows. Most rows only report a feature label through onUnavailable.
 * Live state comes from data for blocked contacts and devices, from appCalls for the low-data
 * toggle, and from backups for the backup panel. Sections with no branch add nothing beyond the
 * banners.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.theme.ThemeMode

/** This switches over every menu section to render list of rows according to tha matched section. */
internal class SettingsSectionLazyColumn(
	private val notice: String?,
	private val data: SettingsData,
	private val section: SettingsSection,
	private val backups: BackupClient?,
	private val appCalls: AppCalls?,
	private val onUnavailable: (String) -> Unit,
	private val onUnblock: (Contact) -> Unit,
) : Function1<LazyListScope, Unit> {
	/**
	 * Each call appends items to the given scope and keeps no state of its own, so calling it
	 * again on a fresh scope gives the same rows for the same inputs.
	 */
	override fun invoke(scope: LazyListScope): Unit = with(scope) {
		// The local copies let the null checks and the item lambdas that capture them refer to the
		// same values.
		val notice = notice
		val error = data.error
		// The banners are added before the section's rows, so they always sit at the top of the
		// list, notice above error, when present.
		if (notice != null) item {
			com.daldato.ui.settings.NoticeBanner(notice)
		}
		if (error != null) item {
			com.daldato.ui.settings.ErrorBanner(error)
		}
		when (section) {
			SettingsSection.ACCOUNT -> {
				item { com.daldato.ui.settings.SectionHeader("Profile") }
				item {
					com.daldato.ui.settings.AvatarRow(
						initials = "?",
						title = "Example Messenger",
						subtitle = "",
					)
				}
				item { com.daldato.ui.settings.AccountRow("Show identity QR") { onUnavailable("Identity QR") } }
				item { com.daldato.ui.settings.AccountRow("Shared media") { onUnavailable("Shared media") } }
				item { com.daldato.ui.settings.AccountRow("Change number") { onUnavailable("Change number") } }
				item { com.daldato.ui.settings.AccountRow("Delete account") { onUnavailable("Delete account") } }
			}

			SettingsSection.PRIVACY -> {
				item { com.daldato.ui.settings.SectionHeader("End-to-end encryption") }
				item { com.daldato.ui.settings.PrivacyRow("Chat backup") { onUnavailable("Chat backup") } }
				item { com.daldato.ui.settings.PrivacyRow("Default disappearing messages") { onUnavailable("Default disappearing messages") } }
				item { com.daldato.ui.settings.PrivacyRow("View security code") { onUnavailable("View security code") } }
				item { com.daldato.ui.settings.PrivacyRow("Sealed-sender delivery", "Planned") { onUnavailable("Sealed-sender delivery") } }
				item { com.daldato.ui.settings.PrivacyRow("Contact discovery (privacy salt)") { onUnavailable("Contact discovery") } }
				item { com.daldato.ui.settings.PrivacyRow("Username and phone-number visibility") { onUnavailable("Visibility controls") } }
				item { com.daldato.ui.settings.SectionHeader("Blocked contacts") }
				// An empty blocked list shows a single placeholder row. Otherwise each contact
				// gets one row keyed by its id, and Compose requires these keys to be unique
				// within the list.
				if (data.blocked.isEmpty()) item { com.daldato.ui.settings.EmptyRow("No blocked contacts") }
				else items(data.blocked, Contact::id) { blocked ->
					com.daldato.ui.settings.BlockedItem(blocked) {
						// Each row's click passes its own contact to onUnblock. Removing the
						// contact from data.blocked is left to the caller.
						onUnblock(
							blocked,
						)
					}
				}
			}

			SettingsSection.SECURITY -> {
				item { com.daldato.ui.settings.PrivacyRow("Chat lock", "Planned") { onUnavailable("Chat lock") } }
				item { com.daldato.ui.settings.PrivacyRow("Screen security and AI content access", "Planned") { onUnavailable("Screen security") } }
			}

			SettingsSection.BACKUP -> {
				// When a backup client exists, the whole section is its panel. Without one, the
				// summary row shows homeDeviceName, or a fallback when that is null, and its click
				// does nothing.
				if (backups != null) item { BackupPanel(backups) }
				else {
					item { AccountRow("Last chat backup", data.homeDeviceName ?: "No publisher paired") {} }
					item { AccountRow("Back up now") { onUnavailable("Back up now") } }
				}
			}

			SettingsSection.NOTIFICATIONS -> {
				item { com.daldato.ui.settings.PrivacyRow("Show notification text", "Planned") { onUnavailable("Notification text") } }
				item { com.daldato.ui.settings.PrivacyRow("Channel sound settings", "Planned") { onUnavailable("Channel sounds") } }
			}

			SettingsSection.CHATS -> {
				item { com.daldato.ui.settings.PrivacyRow("Keep secure screen enabled", "Planned") { onUnavailable("Secure screen") } }
			}

			SettingsSection.SMART_FEATURES -> {
				item { AccountRow("AI models", "Planned") { onUnavailable("AI model downloads") } }
				item { com.daldato.ui.settings.SectionHeader("Capabilities") }
				item { AccountRow("Ask Vaya", "Planned") { onUnavailable("Ask Vaya") } }
			}

			SettingsSection.VAYA -> {
				item { AccountRow("Local data retention", "Planned") {} }
			}

			SettingsSection.ACCESSIBILITY -> {
				item { com.daldato.ui.settings.PrivacyRow("Reduce motion", "Planned") { onUnavailable("Reduce motion") } }
				item { com.daldato.ui.settings.SectionHeader("Calls") }
			}

			SettingsSection.PAYMENTS -> item { AccountRow("Payments", "Planned") {} }
			SettingsSection.CALLS -> {
				item { com.daldato.ui.settings.SectionHeader("Calls") }
				// Low-data mode becomes a live toggle only when appCalls exists and reports a
				// non-null value; otherwise it falls back to the Planned row.
				val lowData = appCalls?.lowData
				// In the live case, the subtitle shows the current value and a click writes its
				// inverse. For example, if lowData is true, the row reads On and a click calls
				// setLowData(false).
				if (appCalls == null || lowData == null) item { com.daldato.ui.settings.PrivacyRow("Low-data mode", "Planned") { onUnavailable("Call low-data mode") } }
				else item { com.daldato.ui.settings.PrivacyRow("Low-data mode", if (lowData) "On" else "Off") { appCalls.setLowData(!lowData) } }
				item { com.daldato.ui.settings.PrivacyRow("Calling relays", "Planned") { onUnavailable("Calling relays") } }
			}

			SettingsSection.DATA_STORAGE -> {
				item { com.daldato.ui.settings.PrivacyRow("Local storage", "Mature media — Planned") { onUnavailable("Local storage") } }
				item { com.daldato.ui.settings.PrivacyRow("Draft storage", "On") { onUnavailable("Draft storage") } }
			}

			SettingsSection.DEVICES -> {
				// The device count is read from data.devices at build time. With three devices,
				// the subtitle reads "3 visible · repairable local pairing".
				if (data.devices.isEmpty()) item { com.daldato.ui.settings.EmptyRow("No sibling device is currently online") }
				else item { com.daldato.ui.settings.AccountRow(data.homeDeviceName ?: "Paired devices", "${data.devices.size} visible · repairable local pairing") { onUnavailable("Device repair") } }
				item { com.daldato.ui.settings.PrivacyRow("Unpair everything…") { onUnavailable("Unpair everything") } }
			}

			SettingsSection.LANGUAGE -> {
				item { com.daldato.ui.settings.SectionHeader("Message language") }
				// Every AppLanguage entry gets a row keyed by its enum name, which is unique, and
				// LanguageRow is handed onUnavailable as its callback.
				items(
					items = AppLanguage.entries.toList(),
					key = { it.name },
				) { language -> com.daldato.ui.settings.LanguageRow(language, onUnavailable) }
			}

			SettingsSection.APPEARANCE -> {
				// There is one row per ThemeMode entry, and every click reports the same "Theme
				// persistence" label.
				items(
					items = ThemeMode.entries.toList(),
					key = { it.name },
				) { mode ->
					com.daldato.ui.settings.AccountRow(
						title = mode.name.lowercase().replaceFirstChar(Char::uppercase),
						subtitle = "Theme preference is saved locally.",
						onClick = { onUnavailable("Theme persistence") },
					)
				}
			}

			SettingsSection.HELP -> {
				item { AccountRow("Contact support") { onUnavailable("Contact support") } }
				item { AccountRow("Help Center") { onUnavailable("Help Center") } }
			}

			SettingsSection.ABOUT -> {
				item { com.daldato.ui.settings.SectionHeader("About Example Messenger") }
				// The Version row has an empty click handler and no subtitle, so it shows no
				// version value.
				item { com.daldato.ui.settings.AccountRow("Version") {} }
				item { com.daldato.ui.settings.SectionHeader("Legal") }
				item { com.daldato.ui.settings.AccountRow("Terms of Service") { onUnavailable("Terms of Service") } }
				item { com.daldato.ui.settings.AccountRow("Privacy Policy") { onUnavailable("Privacy Policy") } }
				item { com.daldato.ui.settings.AccountRow("Open-source licenses") { onUnavailable("Open-source licenses") } }
			}

			else -> {}
		}
	}
}
