package com.daldato.ui.settings

import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device

/**
 * State carrier for the Settings screens.
 */
class SettingsData(
    val devices: List<Device>,
    val blocked: List<Contact>,
    val backups: List<BackupMetadata>,
    val cognitiveMode: CognitiveMode?,
    val isLoading: Boolean,
    val error: String?,
)
