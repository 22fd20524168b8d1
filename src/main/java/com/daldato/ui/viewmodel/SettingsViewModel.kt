package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model behind the Settings screen.
 *
 * It takes a [CoroutineScope] in its constructor instead of owning one.
 * [repositories] is the concrete RepositoriesImpl so the data-layer set
 * (listBackups, getAllConsents, …) is directly callable.
 */
class SettingsViewModel(
    private val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null,
) : ViewModel() {

    private val _devices = MutableStateFlow<List<Device>>(emptyList())
    val devices: StateFlow<List<Device>> = _devices.asStateFlow()

    private val _blocked = MutableStateFlow<List<Contact>>(emptyList())
    val blocked: StateFlow<List<Contact>> = _blocked.asStateFlow()

    private val _backups = MutableStateFlow<List<BackupMetadata>>(emptyList())
    val backups: StateFlow<List<BackupMetadata>> = _backups.asStateFlow()

    private val _consents = MutableStateFlow<List<ConsentRecord>>(emptyList())
    val consents: StateFlow<List<ConsentRecord>> = _consents.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // Re-read the blocklist after every block change the secure sender reports.
        secureSender?.let { sender ->
            scope.launch {
                sender.changes.collect {
                    // Only the blocklist is refreshed on a block change. A failed read is dropped
                    // silently and keeps the previous list.
                    repoCall { repositories.getBlocked() }.onSuccess { _blocked.value = it }
                }
            }
        }
        // Initial fill. Until it completes, every list flow holds an empty list.
        load()
    }

    /** Refresh every settings-screen section from the repositories. */
    fun load() {
        scope.launch {
            _isLoading.value = true
            // Cleared once per run so an old message doesn't linger. Each section below still
            // loads after another fails, and a later failure overwrites an earlier message, so
            // only the last failing section's message is shown.
            _error.value = null
            repoCall { repositories.getAllDevices() }
                .onSuccess { _devices.value = it }.onFailure { _error.value = Strings.err_load_devices }
            repoCall { repositories.getBlocked() }
                .onSuccess { _blocked.value = it }
                .onFailure { _error.value = Strings.err_load_blocked }
            repoCall { repositories.listBackups() }
                .onSuccess { _backups.value = it }.onFailure { _error.value = Strings.err_load_backups }
            repoCall { repositories.getAllConsents() }
                .onSuccess { _consents.value = it }.onFailure { _error.value = Strings.err_load_consents }
            _isLoading.value = false
        }
    }

    /** Re-reads the backup list alone, so the rest of the section stays as it is shown. */
    fun loadBackups() {
        scope.launch { repoCall { repositories.listBackups() }.onSuccess { _backups.value = it } }
    }

    /** Unblock a contact, then reload so the UI updates. */
    fun unblock(contact: Contact) {
        scope.launch {
            val result = repoCall {
                // With no secure sender, the unblock is reported as err_unblock_contact and
                // nothing is written.
                val sender = secureSender
                if (sender != null) {
                    sender.setBlocked(
                        checkNotNull(contact.contactUserId),
                        false,
                    )
                } else {
                    Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                }
            }
            // Success reloads every section, not just the blocklist, and that reload clears any
            // earlier error.
            result.onSuccess { load() }
            result.onFailure { _error.value = Strings.err_unblock_contact }
        }
    }

    /** The mode of the most recently granted consent that has not been revoked. */
    fun effectiveCognitiveMode(records: List<ConsentRecord>): CognitiveMode? =
        records.filter { it.revokedAt == null }.maxByOrNull { it.grantedAt }?.mode
}
