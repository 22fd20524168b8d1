/*
 * Describes one clickable UI action, whose availability is derived from an optional unavailable
 * reason.
 */
package com.daldato.ui.components

import com.daldato.ui.icons.AppIcon

data class UiAction(
    val label: String,
    val icon: AppIcon? = null,
    val unavailableReason: String? = null,
    val destructive: Boolean = false,
    val onClick: () -> Unit = {},
) {
    // Enabled only while no unavailable reason is set.
    val enabled: Boolean get() = unavailableReason == null
}
