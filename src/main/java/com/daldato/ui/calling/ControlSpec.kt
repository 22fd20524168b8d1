/*
 * Describes one call control: icon, label, active and supported flags, an unavailable reason,
 * click action and optional sublabel.
 */
package com.daldato.ui.calling

import com.daldato.ui.icons.AppIcon

internal class ControlSpec(
    val icon: AppIcon,
    val label: String,
    val active: Boolean,
    val supported: Boolean,
    val unavailableReason: String,
    val onClick: () -> Unit,
    val sublabel: String? = null,
)
