package com.daldato.ui.navigation

// The notification permission outcome is not acted upon.
internal object NotificationPermissionResult : (Boolean) -> Unit {
    /**
     * A denial changes nothing here; the prompt reruns only when release changes.
     */
    override fun invoke(granted: Boolean) = Unit
}
