package com.daldato.ui.settings

/** The section a Settings screen is scoped to. */
enum class SettingsSection { ACCOUNT, PRIVACY, SECURITY, DEVICES, BACKUP, NOTIFICATIONS, CHATS, CALLS, DATA_STORAGE, APPEARANCE, LANGUAGE, ACCESSIBILITY, SMART_FEATURES, VAYA, PAYMENTS, HELP, ABOUT }
