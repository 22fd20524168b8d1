/*
 * Maps each user-facing text in the app to a stable key and resolves it into the active language
 * at the moment it is read. Each property is a custom getter with no backing field, so every read
 * calls tr. tr asks LanguageController for the current language and asks StringTables for that
 * key's translation, and it returns the inline English text when the table has none. Nothing is
 * cached, so a language change shows on the next read, but text already copied into a variable
 * keeps the old language. Brace tokens and format specifiers come back untouched for the reader to
 * fill.
 */
package com.daldato.ui.localization

/**
 * All user-facing strings. Each one is looked up in [StringTables] for the
 * language chosen in [LanguageController], falling back to the English text
 * given here when no translation exists.
 */
object Strings {
    // Platforms, timers and preferences
    val platform_android get() = tr("platform_android", "Android")
    /**
     * Like every entry in this object, this getter has no backing field. Each access runs tr
     * again, so two reads on either side of a language switch can return different text.
     */
    val platform_ios get() = tr("platform_ios", "iOS")
    val code_received_hint get() = tr("code_received_hint", "Enter the code you received")
    /**
     * Its English text is the same as disappearing_timer_24h, but the keys differ. Each one is
     * translated and looked up on its own, and editing one fallback leaves the other unchanged.
     */
    val timer_one_day get() = tr("timer_one_day", "24 hours")
    /**
     * This shares its English wording with disappearing_timer_7d. A table may translate only one
     * of the two, and the other then still shows English.
     */
    val timer_one_week get() = tr("timer_one_week", "7 days")
    /**
     * The first argument is the lookup key and matches the property name. StringTables sees only
     * that string, so renaming the Kotlin property alone keeps translations working. Editing the
     * key string leaves any existing translation unreachable, and the English text shows instead.
     */
    val call_direction_unknown get() = tr("call_direction_unknown", "Call direction unavailable")
    val media_queued get() = tr("media_queued", "Waiting to upload")
    /**
     * This has the same English word as last_seen_everyone, but it is a separate key with its own
     * table entries.
     */
    val visibility_everyone get() = tr("visibility_everyone", "Everyone")
    /**
     * This has the same English word as last_seen_nobody, and the two keys are resolved
     * independently.
     */
    val visibility_nobody get() = tr("visibility_nobody", "Nobody")
    /**
     * Whole sentences are stored as single keys and are not built from parts, so a translation can
     * reorder words freely within the sentence.
     */
    val preferences_save_failed get() = tr("preferences_save_failed", "Your preferences could not be saved. Please try again.")
    /**
     * This has the same English text as verify_err_unavailable. A translation supplied for one key
     * does not fill the other.
     */
    val verify_unavailable get() = tr("verify_unavailable", "Mobile verification is temporarily unavailable.")
    val profile_save_failed get() = tr("profile_save_failed", "Your profile could not be saved. Please try again.")
    /**
     * The call is split over lines only for width. It is still one key with one English fallback,
     * and Kotlin allows the trailing comma after the last argument.
     */
    val preferences_only_note get() = tr(
        "preferences_only_note",
        "These choices save your preferences. Features and permissions depend on availability.",
    )

    // Navigation
    val chats get() = tr("chats", "Chats")
    val calls get() = tr("calls", "Calls")
    val contacts get() = tr("contacts", "Contacts")
    val settings get() = tr("settings", "Settings")
    val new_chat get() = tr("new_chat", "New chat")
    val new_group get() = tr("new_group", "New group")
    val search get() = tr("search", "Search")

    // Chat
    val message get() = tr("message", "Message")
    val type_a_message get() = tr("type_a_message", "Type a message")
    val send get() = tr("send", "Send")
    val attach get() = tr("attach", "Attach")
    val camera get() = tr("camera", "Camera")
    val gallery get() = tr("gallery", "Gallery")
    val document get() = tr("document", "Document")
    val voice_message get() = tr("voice_message", "Voice message")
    val hold_to_record get() = tr("hold_to_record", "Hold to record")
    val slide_to_cancel get() = tr("slide_to_cancel", "Slide to cancel")
    /**
     * The three ASCII dots are literal text. Entries such as call_ending use a single ellipsis
     * character instead, and each table entry keeps whatever form it was written with.
     */
    val recording get() = tr("recording", "Recording...")
    val reply get() = tr("reply", "Reply")
    val forward get() = tr("forward", "Forward")
    val copy get() = tr("copy", "Copy")
    val edit get() = tr("edit", "Edit")
    val delete get() = tr("delete", "Delete")
    val delete_for_me get() = tr("delete_for_me", "Delete for me")
    val delete_for_everyone get() = tr("delete_for_everyone", "Delete for everyone")
    val pin get() = tr("pin", "Pin")
    val unpin get() = tr("unpin", "Unpin")
    val archive get() = tr("archive", "Archive")
    val unarchive get() = tr("unarchive", "Unarchive")
    val mute get() = tr("mute", "Mute")
    val unmute get() = tr("unmute", "Unmute")
    val block get() = tr("block", "Block")
    val unblock get() = tr("unblock", "Unblock")
    val report get() = tr("report", "Report")

    // Calls
    val call get() = tr("call", "Call")
    val video_call get() = tr("video_call", "Video call")
    val audio_call get() = tr("audio_call", "Audio call")
    val incoming_call get() = tr("incoming_call", "Incoming call")
    val outgoing_call get() = tr("outgoing_call", "Outgoing call")
    val missed_call get() = tr("missed_call", "Missed call")
    val end_call get() = tr("end_call", "End call")
    val accept get() = tr("accept", "Accept")
    /**
     * community_decline and device_link_decline also fall back to "Decline" under keys of their
     * own, so translating this key does not change them.
     */
    val decline get() = tr("decline", "Decline")
    val hold get() = tr("hold", "Hold")
    val resume get() = tr("resume", "Resume")
    val switch_camera get() = tr("switch_camera", "Switch camera")
    val speaker get() = tr("speaker", "Speaker")
    val bluetooth get() = tr("bluetooth", "Bluetooth")

    // Permissions
    val contacts_permission get() = tr("contacts_permission", "Contacts permission required")
    val notifications_permission get() = tr("notifications_permission", "Notifications permission required")
    val microphone_permission get() = tr("microphone_permission", "Microphone permission required")
    val camera_permission get() = tr("camera_permission", "Camera permission required")
    val storage_permission get() = tr("storage_permission", "Storage permission required")

    // Settings
    val settings_account get() = tr("settings_account", "Account")
    val settings_privacy get() = tr("settings_privacy", "Privacy")
    val settings_notifications get() = tr("settings_notifications", "Notifications")
    val settings_data get() = tr("settings_data", "Data & Storage")
    val settings_appearance get() = tr("settings_appearance", "Appearance")
    val settings_language get() = tr("settings_language", "Language")
    val settings_help get() = tr("settings_help", "Help & Support")
    val settings_about get() = tr("settings_about", "About")
    val settings_logout get() = tr("settings_logout", "Logout")
    val settings_delete_account get() = tr("settings_delete_account", "Delete Account")

    // Profile
    val profile_name get() = tr("profile_name", "Name")
    val profile_username get() = tr("profile_username", "Username")
    val profile_phone get() = tr("profile_phone", "Phone number")
    /**
     * profile_avatar and privacy_profile_photo both fall back to "Profile photo" but resolve
     * through different keys.
     */
    val profile_avatar get() = tr("profile_avatar", "Profile photo")

    // Privacy
    val privacy_last_seen get() = tr("privacy_last_seen", "Last seen")
    val privacy_read_receipts get() = tr("privacy_read_receipts", "Read receipts")
    val privacy_profile_photo get() = tr("privacy_profile_photo", "Profile photo")
    /**
     * This has the same English as settings_about, and the two keys are looked up separately.
     */
    val privacy_about get() = tr("privacy_about", "About")
    val privacy_groups get() = tr("privacy_groups", "Groups")
    val privacy_blocked get() = tr("privacy_blocked", "Blocked contacts")
    val privacy_disappearing_messages get() = tr("privacy_disappearing_messages", "Disappearing messages")
    val privacy_fingerprint_lock get() = tr("privacy_fingerprint_lock", "Fingerprint lock")
    val privacy_two_step_verification get() = tr("privacy_two_step_verification", "Two-step verification")

    // Data & Storage
    val data_usage get() = tr("data_usage", "Data usage")
    val storage_usage get() = tr("storage_usage", "Storage usage")
    val auto_download_media get() = tr("auto_download_media", "Auto-download media")
    val backup_chat get() = tr("backup_chat", "Chat backup")
    val backup_frequency get() = tr("backup_frequency", "Backup frequency")
    val backup_google_drive get() = tr("backup_google_drive", "Back up to Google Drive")
    val backup_local get() = tr("backup_local", "Local backup")
    val restore_backup get() = tr("restore_backup", "Restore backup")

    // Appearance & Language
    val language_english get() = tr("language_english", "English")
    /**
     * Language names are looked up too, so this option is labelled in the current language. It
     * falls back to the English word when that language's table lacks the key.
     */
    val language_hindi get() = tr("language_hindi", "Hindi")
    val language_system get() = tr("language_system", "System default")
    val theme_light get() = tr("theme_light", "Light")
    val theme_dark get() = tr("theme_dark", "Dark")
    /**
     * theme_system and language_system both fall back to "System default" under separate keys.
     */
    val theme_system get() = tr("theme_system", "System default")

    // Common buttons
    val confirm get() = tr("confirm", "Confirm")
    val cancel get() = tr("cancel", "Cancel")
    val ok get() = tr("ok", "OK")
    val yes get() = tr("yes", "Yes")
    val no get() = tr("no", "No")
    val save get() = tr("save", "Save")
    val discard get() = tr("discard", "Discard")
    val retry get() = tr("retry", "Retry")
    val skip get() = tr("skip", "Skip")
    val next get() = tr("next", "Next")
    val done get() = tr("done", "Done")

    // States
    val loading get() = tr("loading", "Loading...")
    val error get() = tr("error", "Error")
    val no_internet get() = tr("no_internet", "No internet connection")
    val something_went_wrong get() = tr("something_went_wrong", "Something went wrong")
    val try_again get() = tr("try_again", "Try again")
    val permission_denied get() = tr("permission_denied", "Permission denied")
    /**
     * This has the same English as coming_soon further down. Both keys exist independently, and
     * either can be translated without the other.
     */
    val feature_coming_soon get() = tr("feature_coming_soon", "Coming soon")

    // Beta & E2EE
    val beta_warning get() = tr("beta_warning", "This is a beta version. Some features may not work as expected.")
    val e2ee_notice get() = tr("e2ee_notice", "Messages and calls are end-to-end encrypted. No one outside of this chat, not even DaldaTo, can read or listen to them.")
    val verification_notice get() = tr("verification_notice", "Verify safety number with contact to ensure encryption.")
    val e2ee_verified get() = tr("e2ee_verified", "End-to-end encrypted")

    // Disappearing messages
    val disappearing_timer_24h get() = tr("disappearing_timer_24h", "24 hours")
    val disappearing_timer_7d get() = tr("disappearing_timer_7d", "7 days")
    val disappearing_timer_30d get() = tr("disappearing_timer_30d", "30 days")
    val disappearing_timer_90d get() = tr("disappearing_timer_90d", "90 days")
    val disappearing_timer_custom get() = tr("disappearing_timer_custom", "Custom")
    val disappearing_timer_off get() = tr("disappearing_timer_off", "Off")

    // Search
    val search_messages get() = tr("search_messages", "Search messages")
    val search_contacts get() = tr("search_contacts", "Search contacts")
    /**
     * Empty-state texts keep their punctuation inside the string, so each translation controls its
     * own punctuation.
     */
    val no_chats get() = tr("no_chats", "No chats yet. Start a new conversation!")
    val no_contacts get() = tr("no_contacts", "No contacts yet. Invite friends to join DaldaTo!")
    val no_calls get() = tr("no_calls", "No calls yet.")
    val no_messages get() = tr("no_messages", "No messages yet. Say hello!")

    // Invite
    val invite_friends get() = tr("invite_friends", "Invite friends")
    val share_contact get() = tr("share_contact", "Share contact")

    // QR Code
    val qr_code get() = tr("qr_code", "QR code")
    val scan_qr get() = tr("scan_qr", "Scan QR code")
    val my_qr_code get() = tr("my_qr_code", "My QR code")

    // Linked Devices
    val link_device get() = tr("link_device", "Link device")
    val device_link_approve get() = tr("device_link_approve", "Approve")
    val device_link_candidate get() = tr("device_link_candidate", "Phone waiting to be linked")
    val device_link_decline get() = tr("device_link_decline", "Decline")
    val device_link_failed get() = tr("device_link_failed", "Linking didn't complete. Try again.")
    val device_link_wait get() = tr(
        "device_link_wait",
        "Approve on your other phone. It will then show a code to type here.",
    )
    val device_link_code_label get() = tr("device_link_code_label", "Code from your other phone")
    val device_link_enter_code get() = tr(
        "device_link_enter_code",
        "Your other phone shows a code after you approve there. Type it here.",
    )
    /**
     * tr leaves braces alone, so {code} comes back as literal text for whatever fills it. A
     * translation for this key must keep the token spelled exactly, or nothing will match it.
     */
    val device_link_show_code get() = tr("device_link_show_code", "Type {code} on your main phone to finish linking.")
    /**
     * The two literals are joined with + into one fallback string before tr receives it. The space
     * at the end of the first literal is what separates the sentences, and one key covers the
     * joined text as a whole.
     */
    val device_link_intro get() = tr(
        "device_link_intro",
        "Sign in with the same Google account on your other phone, then link it from your main phone. " +
            "New messages reach both phones. Earlier messages are listed on the new phone, but their text stays on this phone.",
    )
    val device_link_none get() = tr(
        "device_link_none",
        "No phone is waiting. Sign in with the same Google account on the other phone first.",
    )
    val device_link_request_body get() = tr(
        "device_link_request_body",
        "Approve only if you started linking on your main phone. You'll then type a code there.",
    )
    val device_link_request_title get() = tr("device_link_request_title", "Link this phone to your account?")
    val device_link_secondary get() = tr("device_link_secondary", "Start linking from your main phone.")
    val linked_devices get() = tr("linked_devices", "Linked devices")
    val link_new_device get() = tr("link_new_device", "Link new device")
    val revoke_device get() = tr("revoke_device", "Revoke device")
    val device_name get() = tr("device_name", "Device name")
    val last_active get() = tr("last_active", "Last active")
    val current_device get() = tr("current_device", "This device")

    // Safety number
    val verify_safety_number get() = tr("verify_safety_number", "Verify safety number")
    val safety_number_matches get() = tr("safety_number_matches", "Safety number matches")
    /**
     * The warning wording sits entirely in this key. No separate severity marker accompanies it
     * here.
     */
    val safety_number_mismatch get() = tr("safety_number_mismatch", "Safety number mismatch! Do not share sensitive information.")

    // Backup
    val backup_title get() = tr("backup_title", "Chat backup")
    val backup_description get() = tr(
        "backup_description",
        "Your chats, contacts and call history are backed up with end-to-end encryption. Only your recovery code can restore them.",
    )
    val backup_now get() = tr("backup_now", "Back up now")
    val restore_now get() = tr("restore_now", "Restore now")

    // Recovery Phrase
    val recovery_phrase get() = tr("recovery_phrase", "Recovery phrase")
    /**
     * The word count in this text is fixed prose. Nothing in this object ties it to any real
     * phrase length.
     */
    val recovery_phrase_description get() = tr(
        "recovery_phrase_description",
        "Your 24-word recovery phrase is the only way to restore your account if you lose your device. Write it down and keep it safe.",
    )
    val show_recovery_phrase get() = tr("show_recovery_phrase", "Show recovery phrase")
    val change_recovery_phrase get() = tr("change_recovery_phrase", "Change recovery phrase")
    /**
     * As in recovery_phrase_description, the number here is text only. A translation has to
     * restate it.
     */
    val enter_recovery_phrase get() = tr("enter_recovery_phrase", "Enter your 24-word recovery phrase")
    val recovery_phrase_invalid get() = tr("recovery_phrase_invalid", "Invalid recovery phrase. Please check and try again.")

    // Payments
    val payments get() = tr("payments", "Payments")
    val send_money get() = tr("send_money", "Send money")
    val request_money get() = tr("request_money", "Request money")
    val payment_history get() = tr("payment_history", "Payment history")
    val payment_settings get() = tr("payment_settings", "Payment settings")
    val upi_id get() = tr("upi_id", "UPI ID")
    val amount get() = tr("amount", "Amount")
    val note get() = tr("note", "Note")
    val pay get() = tr("pay", "Pay")
    val request get() = tr("request", "Request")
    val payment_pending get() = tr("payment_pending", "Payment pending")
    val payment_completed get() = tr("payment_completed", "Payment completed")
    val payment_failed get() = tr("payment_failed", "Payment failed")
    val enter_upi_pin get() = tr("enter_upi_pin", "Enter UPI PIN in your bank app")
    val payment_security_notice get() = tr(
        "payment_security_notice",
        "Your UPI PIN is entered directly in your bank app. DaldaTo never sees or stores it.",
    )

    // Cognitive Features
    val cognitive_features get() = tr("cognitive_features", "Smart features")
    val summarize get() = tr("summarize", "Summarize")
    val translate get() = tr("translate", "Translate")
    val search_meaning get() = tr("search_meaning", "Search meaning")
    val remind_me get() = tr("remind_me", "Remind me")
    val suggest_reply get() = tr("suggest_reply", "Suggest reply")
    /**
     * Three separate status keys are used rather than one template with a mode token, so each
     * mode's wording is translated in full.
     */
    val smart_features_off get() = tr("smart_features_off", "Smart features are off")
    val smart_features_on_device get() = tr("smart_features_on_device", "Smart features: On-device only")
    val smart_features_enhanced get() = tr("smart_features_enhanced", "Smart features: Enhanced")
    val enable_smart_features get() = tr("enable_smart_features", "Enable smart features")
    val smart_features_privacy get() = tr(
        "smart_features_privacy",
        "Your data stays on your device. Enhanced mode uses private cloud with your consent.",
    )

    // Call Recording with Consent
    val recording_started get() = tr("recording_started", "Recording started")
    val recording_stopped get() = tr("recording_stopped", "Recording stopped")
    val recording_consent_required get() = tr("recording_consent_required", "Both parties must consent to record")
    val transcription_available get() = tr("transcription_available", "Transcription available")
    val view_transcript get() = tr("view_transcript", "View transcript")

    // Call Participant Card
    val call_card_title get() = tr("call_card_title", "Call")
    val call_duration get() = tr("call_duration", "Duration")
    val call_participants get() = tr("call_participants", "Participants")
    val call_recording get() = tr("call_recording", "Recording")
    val call_transcript get() = tr("call_transcript", "Transcript")
    val call_summary get() = tr("call_summary", "Summary")

    // Multi-device Sync
    val multi_device_sync get() = tr("multi_device_sync", "Multi-device sync")
    val sync_history get() = tr("sync_history", "Sync message history")
    /**
     * "30 days" is part of the label only, and nothing here reads it as a number.
     */
    val recent_only get() = tr("recent_only", "Recent only (30 days)")
    val full_history get() = tr("full_history", "Full history")
    val no_history get() = tr("no_history", "Don't sync history")
    val sync_in_progress get() = tr("sync_in_progress", "Syncing...")
    val sync_complete get() = tr("sync_complete", "Sync complete")
    val sync_failed get() = tr("sync_failed", "Sync failed. Check connection and try again.")

    // Call UI
    val call_connecting get() = tr("call_connecting", "Connecting...")
    val call_ringing get() = tr("call_ringing", "Ringing...")
    val call_connected get() = tr("call_connected", "Connected")
    val call_reconnecting get() = tr("call_reconnecting", "Reconnecting...")
    val call_poor_network get() = tr("call_poor_network", "Poor network")
    val call_ended get() = tr("call_ended", "Call ended")
    val call_failed get() = tr("call_failed", "Call failed")
    /**
     * This is a Java-style format pattern and not a brace template. It expects two integers and
     * pads each to two digits, so 5 and 7 give "05:07". A translation that drops a specifier
     * leaves that argument out of the text. Adding an extra specifier makes formatting throw
     * MissingFormatArgumentException.
     */
    val call_duration_format get() = tr("call_duration_format", "%02d:%02d")
    val video get() = tr("video", "Video")
    val record get() = tr("record", "Record")
    val stop_recording get() = tr("stop_recording", "Stop recording")
    val transcript get() = tr("transcript", "Transcript")
    val share_to_chat get() = tr("share_to_chat", "Share to Chat")
    val more get() = tr("more", "More")

    // Recording Consent Panel
    val recording_active get() = tr("recording_active", "Recording active")
    val recording_consent_request get() = tr("recording_consent_request", "Request recording consent")
    val recording_consent_granted get() = tr("recording_consent_granted", "Recording consent granted")
    val recording_consent_denied get() = tr("recording_consent_denied", "Recording consent denied")

    // Live Transcript
    val live_transcript get() = tr("live_transcript", "Live Transcript")
    val transcript_empty get() = tr("transcript_empty", "Transcript will appear here")

    // VoIP Call Types
    val call_type_audio get() = tr("call_type_audio", "VoIP Audio")
    val call_type_video get() = tr("call_type_video", "VoIP Video")

    // In-call UX (title bar, minimize, back)
    val minimize get() = tr("minimize", "Minimize")
    val back get() = tr("back", "Back")

    // Branding
    val app_name get() = tr("app_name", "DaldaTo")
    /**
     * The bullet separators are literal characters in the English text, and a translation supplies
     * its own.
     */
    val brand_tagline get() = tr("brand_tagline", "People • Conversations • Together")
    val account_unavailable get() = tr("account_unavailable", "Account editing isn't available in this version yet.")

    // Groups, communities, assistant and announcements
    val action_items get() = tr("action_items", "Action items")
    val actions_title get() = tr("actions_title", "Actions")
    val add_members get() = tr("add_members", "Add members")
    val add_people get() = tr("add_people", "Add People")
    val add_people_unavailable get() = tr("add_people_unavailable", "Adding people to a call isn't available yet")
    val added_via get() = tr("added_via", "Added via")
    val all_contacts get() = tr("all_contacts", "All contacts")
    val announcements get() = tr("announcements", "Announcements")
    val announcements_hint get() = tr("announcements_hint", "Admins share updates with the whole community here.")
    val archived_chats get() = tr("archived_chats", "Archived chats")
    /**
     * With no translation the result is the literal "{count} archived" until something replaces
     * the token. A translation must keep the token name "count" for that replacement to find it.
     */
    val archived_count get() = tr("archived_count", "{count} archived")
    val ask get() = tr("ask", "Ask")
    val ask_daldato get() = tr("ask_daldato", "Ask DaldaTo")
    val assistant_intro get() = tr(
        "assistant_intro",
        "Ask about your conversations. DaldaTo only looks at what you authorise, on this device.",
    )
    val attachments_unavailable get() = tr("attachments_unavailable", "Sending attachments is coming soon.")
    val authorize_title get() = tr("authorize_title", "Allow searching my messages")
    val authorize_body get() = tr(
        "authorize_body",
        "DaldaTo searches messages stored on this device only. You can turn this off at any time.",
    )
    val back_to_chats get() = tr("back_to_chats", "Back to chats")
    val backup_action_unavailable get() = tr("backup_action_unavailable", "Creating a backup from the app is coming soon.")
    val block_unavailable_no_contact get() = tr(
        "block_unavailable_no_contact",
        "This person isn't in your contacts, so they can't be blocked from here yet.",
    )
    val blocked_label get() = tr("blocked_label", "Blocked")
    val call_back get() = tr("call_back", "Call back")
    /**
     * call_back_to and call_person both fall back to "Call {name}" under separate keys, and each
     * carries its own {name} token.
     */
    val call_back_to get() = tr("call_back_to", "Call {name}")
    /**
     * The ellipsis character is typed directly here. recording_stopping writes the same character
     * as an escape, and both give identical text at runtime.
     */
    val call_ending get() = tr("call_ending", "Ending…")
    val call_notifications get() = tr("call_notifications", "Call notifications")
    val call_settings_unavailable get() = tr("call_settings_unavailable", "Call settings aren't available in this version yet.")
    val call_type_group_audio get() = tr("call_type_group_audio", "Group audio call")
    val call_type_group_video get() = tr("call_type_group_video", "Group video call")
    val calls_unavailable get() = tr("calls_unavailable", "Calling is coming soon.")
    val cancel_reply get() = tr("cancel_reply", "Cancel reply")
    val change_smart_mode get() = tr("change_smart_mode", "Change smart features mode")
    val chat_history_transfer get() = tr("chat_history_transfer", "Chat history transfer")
    val chat_settings get() = tr("chat_settings", "Chat settings")
    val chat_settings_unavailable get() = tr("chat_settings_unavailable", "This chat setting isn't available in this version yet.")
    val chat_with_daldato get() = tr("chat_with_daldato", "Chat with DaldaTo")
    val chat_with_daldato_hint get() = tr("chat_with_daldato_hint", "Find messages, decisions and follow-ups in your chats")
    val clear_search get() = tr("clear_search", "Clear search")
    val close get() = tr("close", "Close")
    val cognitive_unavailable get() = tr("cognitive_unavailable", "Not available yet")
    val cognitive_unavailable_detail get() = tr(
        "cognitive_unavailable_detail",
        "Summaries, translations, reminders and reply suggestions are coming soon. Search works on this device.",
    )
    val communities get() = tr("communities", "Communities")
    val communities_hint get() = tr("communities_hint", "Bring related groups together under one community.")
    val communities_unavailable get() = tr("communities_unavailable", "Communities are coming soon.")
    /**
     * This has a {role} token. Role names such as role_admin are their own keys, so the role word
     * and this sentence are translated separately.
     */
    val community_role get() = tr("community_role", "Your role: {role}")
    val consent_flow_unavailable get() = tr("consent_flow_unavailable", "Changing this setting is coming soon.")
    val contact_blocked get() = tr("contact_blocked", "Contact blocked")
    val contact_card get() = tr("contact_card", "Contact")
    val contact_info get() = tr("contact_info", "Contact info")
    val contact_support get() = tr("contact_support", "Contact support")
    val delete_chat get() = tr("delete_chat", "Delete chat")
    val delete_everyone_unavailable get() = tr("delete_everyone_unavailable", "Deleting for everyone is coming soon.")
    val details get() = tr("details", "Details")
    val device_active get() = tr("device_active", "Active")
    val device_expired get() = tr("device_expired", "Expired")
    val device_linking_unavailable get() = tr("device_linking_unavailable", "Linking a new device is coming soon.")
    val device_revoked get() = tr("device_revoked", "Revoked")
    val device_trusted get() = tr("device_trusted", "Trusted on first use (not verified)")
    val device_unverified get() = tr("device_unverified", "Not verified")
    val device_verified get() = tr("device_verified", "Verified")
    /**
     * {duration} is left in the text by tr. The duration words are not produced anywhere in this
     * object.
     */
    val disappearing_banner get() = tr("disappearing_banner", "Disappearing messages are on: {duration}")
    val disappearing_on get() = tr("disappearing_on", "Disappearing messages on")
    val dismiss get() = tr("dismiss", "Dismiss")
    val draft_prefix get() = tr("draft_prefix", "Draft:")
    val e2ee_not_verified get() = tr("e2ee_not_verified", "Encryption not verified")
    /**
     * The escape in this literal is decoded by Kotlin at compile time. tr therefore receives and
     * returns the middle-dot character itself, and a table entry can contain it directly.
     */
    val e2ee_verified_call get() = tr("e2ee_verified_call", "Encrypted call \u00b7 Verified")
    val edited get() = tr("edited", "Edited")
    val message_unavailable get() = tr("message_unavailable", "Message not available on this device")
    /**
     * Sample prompts are ordinary keys. Their whole wording, including any names inside, is
     * translated like any other text.
     */
    val example_calls_follow_up get() = tr("example_calls_follow_up", "Which calls need follow-up?")
    val example_commitments get() = tr("example_commitments", "What commitments do I have this week?")
    val example_document_amit get() = tr("example_document_amit", "Find the document Amit sent")
    val example_family_summary get() = tr("example_family_summary", "Summarise the family group")
    val example_raj_topic get() = tr("example_raj_topic", "Find what Raj said about the budget")
    val example_translate get() = tr("example_translate", "Translate the last message")
    val example_trip_decision get() = tr("example_trip_decision", "What did we decide about the trip?")
    val expand_transcript get() = tr("expand_transcript", "Expand transcript")
    val favorite get() = tr("favorite", "Favourite")
    val favorites get() = tr("favorites", "Favourites")
    val follow_up get() = tr("follow_up", "Follow-up")
    val generated_by_daldato get() = tr("generated_by_daldato", "Generated by DaldaTo")
    val group_call get() = tr("group_call", "Group call")
    val group_info get() = tr("group_info", "Group info")
    val group_label get() = tr("group_label", "Group")
    val group_management_unavailable get() = tr("group_management_unavailable", "Group management is coming soon.")
    val group_permissions get() = tr("group_permissions", "Group permissions")
    val help_center get() = tr("help_center", "Help centre")
    val help_unavailable get() = tr("help_unavailable", "Help is coming soon.")
    val hold_unavailable get() = tr("hold_unavailable", "Hold isn't available yet")
    val how_it_works get() = tr("how_it_works", "How it works")
    /**
     * This carries {time}, and info_sent and info_status carry {time} and {status}. Each key has
     * exactly one token.
     */
    val info_received get() = tr("info_received", "Received: {time}")
    val info_sent get() = tr("info_sent", "Sent: {time}")
    val info_status get() = tr("info_status", "Status: {status}")
    val invite_link get() = tr("invite_link", "Invite via link")
    val join get() = tr("join", "Join")
    val joined get() = tr("joined", "Joined")
    val language_note get() = tr(
        "language_note",
        "Text switches immediately. Languages without a reviewed translation still show English text for now.",
    )
    val last_backup get() = tr("last_backup", "Last encrypted backup")
    val leave get() = tr("leave", "Leave")
    val leave_community get() = tr("leave_community", "Leave community")
    val leave_group get() = tr("leave_group", "Leave group")
    val location get() = tr("location", "Location")
    /**
     * This has the same English template as community_members, including the {count} token, but it
     * is a different key.
     */
    val members_count get() = tr("members_count", "{count} members")
    val members_title get() = tr("members_title", "Members")
    val message_deleted get() = tr("message_deleted", "This message was deleted")
    val message_info get() = tr("message_info", "Message info")
    val message_notifications get() = tr("message_notifications", "Message notifications")
    val more_sublabel get() = tr("more_sublabel", "Hold, settings")
    val muted get() = tr("muted", "Muted")
    val new_chat_unavailable get() = tr("new_chat_unavailable", "Starting a new chat is coming soon.")
    val no_active_call get() = tr("no_active_call", "No active call")
    val no_backups get() = tr("no_backups", "No encrypted backups yet")
    val no_blocked_contacts get() = tr("no_blocked_contacts", "No blocked contacts")
    val no_calls_body get() = tr("no_calls_body", "Your audio and video calls will appear here.")
    val no_chats_body get() = tr("no_chats_body", "Your conversations will appear here.")
    val no_communities get() = tr("no_communities", "No communities yet")
    val no_contacts_body get() = tr(
        "no_contacts_body",
        "Add contacts by QR code or private discovery. DaldaTo never uploads your address book.",
    )
    val no_linked_devices get() = tr("no_linked_devices", "No linked devices")
    val no_messages_short get() = tr("no_messages_short", "No messages yet")
    val no_search_results get() = tr("no_search_results", "No results")
    val no_transcript get() = tr("no_transcript", "No transcript")
    val not_a_member get() = tr("not_a_member", "You're not a member")
    /**
     * cognitive_unavailable falls back to the same "Not available yet", and the two are resolved
     * independently.
     */
    val not_available_yet get() = tr("not_available_yet", "Not available yet")
    /**
     * participant_not_connected has identical English, and each key has its own translation slot.
     */
    val not_connected get() = tr("not_connected", "Not connected")
    val not_joined get() = tr("not_joined", "Not joined")
    val not_recorded get() = tr("not_recorded", "Not recorded")
    val notifications_label get() = tr("notifications_label", "Notifications")
    /**
     * state_on also falls back to "On" under a separate key.
     */
    val notifications_on get() = tr("notifications_on", "On")
    val notifications_unavailable get() = tr("notifications_unavailable", "Notification settings aren't available in this version yet.")
    val original_message get() = tr("original_message", "Original message")
    val original_unavailable get() = tr("original_unavailable", "Original message isn't available")
    val owner_role_unavailable get() = tr("owner_role_unavailable", "Group owner information isn't available in this version.")
    val phone_hidden get() = tr("phone_hidden", "Hidden for privacy")
    val photo get() = tr("photo", "Photo")
    val pinned get() = tr("pinned", "Pinned")
    val platform_desktop get() = tr("platform_desktop", "Desktop")
    val platform_web get() = tr("platform_web", "Web")
    /**
     * The escape is the typographic apostrophe, so the English text uses that character and not an
     * ASCII quote.
     */
    val policy_unavailable get() = tr("policy_unavailable", "The Privacy Policy isn\u2019t available right now.")
    val privacy_last_seen_online get() = tr("privacy_last_seen_online", "Last seen & online")
    val privacy_policy get() = tr("privacy_policy", "Privacy policy")
    val privacy_store_unavailable get() = tr("privacy_store_unavailable", "Privacy controls are coming soon.")
    val private_group get() = tr("private_group", "Private")
    val public_group get() = tr("public_group", "Public")
    val react get() = tr("react", "React")
    /**
     * Two tokens appear here. Because they are named, a translation can place them in either order
     * without changing what each one stands for.
     */
    val reaction_description get() = tr("reaction_description", "{emoji} reaction, {count}")
    val reactions_unavailable get() = tr("reactions_unavailable", "Sending reactions is coming soon.")
    val recent_calls get() = tr("recent_calls", "Recent calls")
    val recording_active_everyone get() = tr("recording_active_everyone", "Recording \u00b7 everyone consented")
    val recording_consent_required_short get() = tr("recording_consent_required_short", "Both parties consent")
    val recording_consent_rule get() = tr(
        "recording_consent_rule",
        "Calls are only recorded when everyone on the call agrees. A recording indicator is always shown.",
    )
    val recording_failed get() = tr("recording_failed", "Couldn't record")
    val recording_saved_locally get() = tr("recording_saved_locally", "Saved on this device")
    val recording_stopping get() = tr("recording_stopping", "Stopping\u2026")
    val recording_with_consent get() = tr("recording_with_consent", "Recorded with consent \u00b7 {duration}")
    val recovery_unavailable get() = tr("recovery_unavailable", "Setting up a recovery phrase is coming soon.")
    val replying_to get() = tr("replying_to", "Replying to {name}")
    val report_unavailable get() = tr("report_unavailable", "Reporting is coming soon.")
    /**
     * The {count} token sits inside literal parentheses. A translation decides whether to keep the
     * brackets.
     */
    val results_title get() = tr("results_title", "Results ({count})")
    val revocation_unavailable get() = tr("revocation_unavailable", "Removing a device is coming soon.")
    val right_to_left get() = tr("right_to_left", "Right-to-left")
    val role_admin get() = tr("role_admin", "Admin")
    val role_member get() = tr("role_member", "Member")
    val role_moderator get() = tr("role_moderator", "Moderator")
    val role_owner get() = tr("role_owner", "Owner")
    val save_unavailable get() = tr("save_unavailable", "Saving isn't available yet.")
    val search_chats get() = tr("search_chats", "Search chats")
    val secure_sending_unavailable get() = tr(
        "secure_sending_unavailable",
        "Sending messages is coming soon. Your text is kept as a draft.",
    )
    val settings_security get() = tr("settings_security", "Security")
    val share_sublabel get() = tr("share_sublabel", "To chat")
    val share_to_chat_unavailable get() = tr("share_to_chat_unavailable", "Sharing call details to a chat is coming soon.")
    val shrink_transcript get() = tr("shrink_transcript", "Shrink transcript")
    val smart_features_core_note get() = tr(
        "smart_features_core_note",
        "Messaging and calls work the same whether smart features are on or off.",
    )
    val smart_features_mode get() = tr("smart_features_mode", "Smart features")
    val smart_features_not_set get() = tr("smart_features_not_set", "Not set up")
    val source_discovery get() = tr("source_discovery", "Private discovery")
    val source_import get() = tr("source_import", "Imported")
    val source_manual get() = tr("source_manual", "Added manually")
    val source_qr get() = tr("source_qr", "QR code")
    /**
     * {n} is the only token, and with no translation the text reads "Speaker {n}" until the token
     * is replaced.
     */
    val speaker_n get() = tr("speaker_n", "Speaker {n}")
    val state_off get() = tr("state_off", "Off")
    val state_on get() = tr("state_on", "On")
    val status_delivered get() = tr("status_delivered", "Delivered")
    val status_failed get() = tr("status_failed", "Not sent")
    val status_read get() = tr("status_read", "Read")
    val status_sending get() = tr("status_sending", "Sending")
    val status_sent get() = tr("status_sent", "Sent")
    val step_ask get() = tr("step_ask", "Ask")
    val step_authorize get() = tr("step_authorize", "Authorise")
    val step_done get() = tr("step_done", "Done")
    val step_pending get() = tr("step_pending", "Pending")
    /**
     * The escape is an em dash, and step_understand_reason uses the same form.
     */
    val step_recommend_act get() = tr("step_recommend_act", "Recommend, confirm and act \u2014 not available yet")
    val step_retrieve get() = tr("step_retrieve", "Retrieve (search on this device)")
    val step_understand_reason get() = tr("step_understand_reason", "Understand and reason \u2014 not available yet")
    val storage_unavailable get() = tr("storage_unavailable", "Storage settings aren't available in this version yet.")
    val subgroups get() = tr("subgroups", "Groups in this community")
    val subgroups_count get() = tr("subgroups_count", "{count} groups")
    /**
     * transcript_saved and vaya_personalize_saved also fall back to "Saved" under keys of their
     * own.
     */
    val summary_saved get() = tr("summary_saved", "Saved")
    val summary_unavailable get() = tr("summary_unavailable", "No summary")
    val system_message get() = tr("system_message", "Chat update")
    val today get() = tr("today", "Today")
    val transcript_failed get() = tr("transcript_failed", "Transcript unavailable: {reason}")
    val transcript_not_started get() = tr("transcript_not_started", "Transcription hasn't started.")
    val transcript_saved get() = tr("transcript_saved", "Saved")
    val transcript_sublabel get() = tr("transcript_sublabel", "Live & saved")
    val transcription_language get() = tr("transcription_language", "Transcription language")
    /**
     * unknown_caller has the identical English fallback, and the two can be translated
     * differently.
     */
    val unknown_contact get() = tr("unknown_contact", "DaldaTo user")
    val unknown_speaker get() = tr("unknown_speaker", "Speaker")
    val unnamed_group get() = tr("unnamed_group", "Unnamed group")
    /**
     * unread_count further down also takes {count} but with shorter wording. The two keys are
     * looked up separately.
     */
    val unread_messages get() = tr("unread_messages", "{count} unread messages")
    val verification_status get() = tr("verification_status", "Verification")
    val verification_unavailable get() = tr(
        "verification_unavailable",
        "Verification unavailable. Comparing safety numbers is coming soon.",
    )
    val voice_unavailable get() = tr("voice_unavailable", "Voice messages are coming soon.")
    val votes_count get() = tr("votes_count", "{count} votes")
    val waiting_for_consent get() = tr("waiting_for_consent", "Waiting for consent")
    val who_can_add_members get() = tr("who_can_add_members", "Who can add members")
    val who_can_edit_info get() = tr("who_can_edit_info", "Who can edit group info")
    val who_can_see get() = tr("who_can_see", "Who can see my information")
    val who_can_send get() = tr("who_can_send", "Who can send messages")
    val written_by_you get() = tr("written_by_you", "Written by you")
    val yesterday get() = tr("yesterday", "Yesterday")
    val you get() = tr("you", "You")
    val more_actions get() = tr("more_actions", "More actions")
    /**
     * This is a confirmation sentence only. Any effect on other devices is not performed or
     * checked here.
     */
    val delete_chat_confirm get() = tr(
        "delete_chat_confirm",
        "Delete this chat from this device? Messages stay on other linked devices.",
    )
    val select_chat get() = tr("select_chat", "Select a chat to start messaging")
    val select_contact get() = tr("select_contact", "Select a contact")
    val select_call get() = tr("select_call", "Select a call to see details")
    val select_setting get() = tr("select_setting", "Select a setting")
    val new_chat_pick_contact get() = tr("new_chat_pick_contact", "Pick a contact to message")
    /**
     * {reason} is embedded mid-sentence, so a translation must keep that token wherever its
     * grammar puts it.
     */
    val startup_failed get() = tr(
        "startup_failed",
        "DaldaTo couldn't open its local data: {reason}. Your data has not been changed.",
    )

    // Settings groups
    val settings_group_account get() = tr("settings_group_account", "Account & protection")
    val settings_group_app get() = tr("settings_group_app", "App")
    val settings_group_personal get() = tr("settings_group_personal", "Personalisation")
    val settings_group_more get() = tr("settings_group_more", "More")
    val settings_backup get() = tr("settings_backup", "Backup")
    val settings_accessibility get() = tr("settings_accessibility", "Accessibility")
    val settings_smart_features get() = tr("settings_smart_features", "Smart features")
    val settings_payments get() = tr("settings_payments", "Payments")
    /**
     * This matches feature_coming_soon in English but is a separate key.
     */
    val coming_soon get() = tr("coming_soon", "Coming soon")
    /**
     * The escape in the title is an em dash, and the next key's escape is the typographic
     * apostrophe.
     */
    val payments_coming_soon get() = tr("payments_coming_soon", "Payments \u2014 Coming Soon")
    val payments_coming_soon_note get() = tr("payments_coming_soon_note", "Payments aren\u2019t available yet.")

    // ── Accessibility and navigation ──
    val reduce_motion get() = tr("reduce_motion", "Reduce motion")
    val reduce_motion_note get() = tr("reduce_motion_note", "Minimise animations and transitions in DaldaTo.")
    val text_size_note get() = tr("text_size_note", "Text size follows your device's font size setting.")
    val rail_expand get() = tr("rail_expand", "Expand navigation")
    val rail_collapse get() = tr("rail_collapse", "Collapse navigation")
    /**
     * This is the shorter companion of unread_messages, with the same {count} token.
     */
    val unread_count get() = tr("unread_count", "{count} unread")
    // Two-pane layout
    val resize_list_pane get() = tr("resize_list_pane", "Resize list pane")
    // Media transfers
    val media_uploading get() = tr("media_uploading", "Uploading…")
    val media_upload_failed get() = tr("media_upload_failed", "Upload failed")
    val media_preview_unavailable get() = tr(
        "media_preview_unavailable",
        "Preview isn't available on this device yet",
    )
    val media_playback_unavailable get() = tr(
        "media_playback_unavailable",
        "Playback isn't available in this version yet",
    )
    val media_download_unavailable get() = tr(
        "media_download_unavailable",
        "Downloading attachments isn't available in this version yet",
    )
    val play_video get() = tr("play_video", "Play video")
    val play_voice get() = tr("play_voice", "Play voice message")
    val download get() = tr("download", "Download")

    // App and mobile calling
    val saatva_audio_call get() = tr("saatva_audio_call", "DaldaTo audio call")
    val saatva_video_call get() = tr("saatva_video_call", "DaldaTo video call")
    val mobile_call get() = tr("mobile_call", "Mobile call")
    val saatva_group_audio_call get() = tr("saatva_group_audio_call", "DaldaTo group audio call")
    val saatva_group_video_call get() = tr("saatva_group_video_call", "DaldaTo group video call")
    val saatva_audio_call_desc get() = tr("saatva_audio_call_desc", "App-to-app voice call over DaldaTo")
    val saatva_video_call_desc get() = tr("saatva_video_call_desc", "App-to-app video call over DaldaTo")
    /**
     * Concatenated literals again form one fallback. The space before the closing quote of the
     * first literal keeps the two words apart.
     */
    val mobile_call_desc get() = tr(
        "mobile_call_desc",
        "Uses your phone service. Not a DaldaTo call and not end-to-end " +
            "encrypted by DaldaTo.",
    )
    val mobile_call_unsupported get() = tr("mobile_call_unsupported", "Mobile calls aren't available on this device.")
    val app_calls_unavailable get() = tr("app_calls_unavailable", "DaldaTo calling isn't available in this version yet.")
    val mobile_call_handoff get() = tr("mobile_call_handoff", "Opening your phone app. Finish placing the call there.")
    val mobile_call_no_telephony get() = tr("mobile_call_no_telephony", "This device can't make mobile calls.")
    val mobile_call_no_dialer get() = tr("mobile_call_no_dialer", "No phone app was found to place this call.")
    val mobile_call_desktop get() = tr("mobile_call_desktop", "Mobile calls need a phone. Use DaldaTo on your Android phone.")
    // Dialpad
    val key_star get() = tr("key_star", "Star")
    val key_hash get() = tr("key_hash", "Hash")
    val key_plus get() = tr("key_plus", "Plus")
    /**
     * The whole fallback is the {digit} token. With no translation, tr returns "{digit}"
     * literally, and the visible text depends entirely on replacing it. A translation may wrap the
     * token in words.
     */
    val key_digit get() = tr("key_digit", "{digit}")
    val keypad get() = tr("keypad", "Keypad")
    val enter_number get() = tr("enter_number", "Enter a number")
    val no_number_entered get() = tr("no_number_entered", "No number entered")
    /**
     * {number} is returned in place, and the number text is not formatted here.
     */
    val entered_number get() = tr("entered_number", "Number: {number}")
    /**
     * This has the same English as delete, but it is a separate key, so the dialpad wording can be
     * translated on its own.
     */
    val delete_digit get() = tr("delete_digit", "Delete")
    val clear get() = tr("clear", "Clear")
    val long_press_for_plus get() = tr("long_press_for_plus", "Long-press for plus")
    val number_needs_contact get() = tr(
        "number_needs_contact",
        "DaldaTo calls need a contact. Numbers can't be matched to " +
            "contacts yet.",
    )
    val enter_number_first get() = tr("enter_number_first", "Enter a number first.")
    val available get() = tr("available", "Available")
    /**
     * The English prefix and {reason} are one key. A translation controls the wording around the
     * reason.
     */
    val not_available_reason get() = tr("not_available_reason", "Not available: {reason}")
    // Call info / recap / group calls
    val call_details get() = tr("call_details", "Call details")
    val call_person get() = tr("call_person", "Call {name}")
    val no_phone_number get() = tr("no_phone_number", "No phone number is saved for this person.")
    val call_decisions get() = tr("call_decisions", "Decisions")
    val open_questions get() = tr("open_questions", "Open questions")
    val not_produced_for_call get() = tr("not_produced_for_call", "Not produced for this call")
    val no_chat_for_call get() = tr("no_chat_for_call", "There is no chat with this person yet.")
    val show_reason get() = tr("show_reason", "Show reason")
    val call_declined get() = tr("call_declined", "Call declined")
    val call_control_waiting get() = tr("call_control_waiting", "Available once the call connects.")
    /**
     * {max} is a token only. The limit value itself is not defined in this object.
     */
    val video_limit_reached get() = tr(
        "video_limit_reached",
        "Video calls can have up to {max} people, including you.",
    )
    val mic_control_unavailable get() = tr("mic_control_unavailable", "Microphone control isn't available in this version yet.")
    val audio_route get() = tr("audio_route", "Audio")
    val speaker_unavailable get() = tr("speaker_unavailable", "Choosing the speaker isn't available in this version yet.")
    val speaker_on get() = tr("speaker_on", "Speaker on")
    val speaker_off get() = tr("speaker_off", "Speaker off")
    val transcript_unavailable get() = tr("transcript_unavailable", "Transcripts aren't available for this call.")
    val recording_unavailable get() = tr("recording_unavailable", "Recording isn't available for this call.")
    val camera_off_action get() = tr("camera_off_action", "Turn camera off")
    val camera_on_action get() = tr("camera_on_action", "Turn camera on")
    val camera_unavailable get() = tr("camera_unavailable", "Camera control isn't available in this version yet.")
    val camera_is_off get() = tr("camera_is_off", "Camera off")
    val keypad_tones_unavailable get() = tr("keypad_tones_unavailable", "The keypad isn't available during calls yet.")
    /**
     * Two tokens share one short string. With 3 and 8 substituted it would read "3/8
     * participants", and tr itself returns both tokens unchanged.
     */
    val participants_of_max get() = tr("participants_of_max", "{count}/{max} participants")
    val call_full get() = tr("call_full", "Full")
    val participant_not_connected get() = tr("participant_not_connected", "Not connected")
    val video_not_connected get() = tr("video_not_connected", "Video not connected")
    val call_held_by_other get() = tr("call_held_by_other", "Held by the other person")
    val call_on_hold get() = tr("call_on_hold", "On hold")
    // Onboarding progress
    val onboarding_step_of get() = tr("onboarding_step_of", "Step {n} of {total}")
    // ── Onboarding & auth copy ──
    val onboarding_verify_title get() = tr("onboarding_verify_title", "Verify your account")
    val continue_with_google get() = tr("continue_with_google", "Continue with Google")
    val mobile_confirm_failed get() = tr("mobile_confirm_failed", "Couldn't save your number. Try again.")
    val mobile_confirm_label get() = tr("mobile_confirm_label", "Mobile number")
    val mobile_confirm_no get() = tr("mobile_confirm_no", "No, change")
    /**
     * {number} sits inside a question, so a translation can reorder the sentence around it.
     */
    val mobile_confirm_question get() = tr("mobile_confirm_question", "Is {number} your mobile number?")
    val mobile_confirm_sub get() = tr(
        "mobile_confirm_sub",
        "We'll show this number as confirmed by you. It isn't verified until you complete SMS verification later.",
    )
    val mobile_confirm_title get() = tr("mobile_confirm_title", "Your mobile number")
    val mobile_confirm_yes get() = tr("mobile_confirm_yes", "Yes, confirm")
    val onboarding_signin_sub get() = tr(
        "onboarding_signin_sub",
        "Use your Google account to create or sign in to your DaldaTo account.",
    )
    val onboarding_signin_title get() = tr("onboarding_signin_title", "Sign in to DaldaTo")

    // Email OTP sign-in
    val onboarding_email_otp_title get() = tr("onboarding_email_otp_title", "Sign in with Email")
    val onboarding_email_otp_sub get() = tr(
        "onboarding_email_otp_sub",
        "Enter your email and mobile number. We'll send a 6-digit code to your email.",
    )
    /**
     * This is an example address shown as a hint. It is looked up like any other key, so a table
     * may supply a different example.
     */
    val email_placeholder get() = tr("email_placeholder", "name@example.com")
    val mobile_placeholder get() = tr("mobile_placeholder", "Mobile number")
    val send_email_otp get() = tr("send_email_otp", "Send code to email")
    val email_otp_code get() = tr("email_otp_code", "Email OTP code")
    val email_otp_code_label get() = tr("email_otp_code_label", "Code from email")
    /**
     * The digit count here is prose. code_digits takes {n} instead, so only that key follows a
     * different code length without a new translation.
     */
    val email_otp_placeholder get() = tr("email_otp_placeholder", "Enter 6-digit code")
    val verify_email_otp get() = tr("verify_email_otp", "Verify code")
    val resend_email_otp get() = tr("resend_email_otp", "Resend code")
    /**
     * email_otp_expires and email_otp_resend_in both carry {time}. The time text itself is not
     * produced here.
     */
    val email_otp_expires get() = tr("email_otp_expires", "Code expires in {time}")
    val email_otp_resend_in get() = tr("email_otp_resend_in", "Resend available in {time}")

    // Email OTP status and error copy
    val email_auth_sending get() = tr("email_auth_sending", "Sending…")
    val email_auth_code_sent get() = tr("email_auth_code_sent", "Code sent. Check your email for a 6-digit code.")
    val email_auth_verifying get() = tr("email_auth_verifying", "Verifying…")
    val email_auth_change_details get() = tr("email_auth_change_details", "Change email or mobile")
    val email_auth_incorrect_code get() = tr("email_auth_incorrect_code", "Incorrect code. Please check and try again.")
    val email_auth_code_expired get() = tr("email_auth_code_expired", "This code has expired. Request a new code.")
    val email_auth_too_many_attempts get() = tr("email_auth_too_many_attempts", "Too many attempts. Request a new code.")
    val email_auth_try_later get() = tr("email_auth_try_later", "Too many requests. Please try again later.")
    val email_auth_resend_wait get() = tr("email_auth_resend_wait", "Please wait a few seconds before requesting another code.")
    val email_auth_unavailable get() = tr("email_auth_unavailable", "Service temporarily unavailable. Please try again.")
    val email_auth_network get() = tr("email_auth_network", "No internet connection. Check your connection and try again.")
    val email_auth_invalid_email get() = tr("email_auth_invalid_email", "Enter a valid email address.")
    val email_auth_invalid_mobile get() = tr("email_auth_invalid_mobile", "Enter a valid mobile number.")
    val email_auth_session_failed get() = tr("email_auth_session_failed", "Sign-in could not be completed. Please try again.")

    /** Asks the user to check the device's date and time settings. */
    val email_auth_device_check get() = tr(
        "email_auth_device_check",
        "Sign-in could not be completed on this computer. Make sure its date and time are set automatically, " +
            "then try again.",
    )
    val email_auth_unexpected get() = tr("email_auth_unexpected", "Something went wrong. Please try again.")

    // Confirm details
    val confirm_title get() = tr("confirm_title", "Welcome to DaldaTo")
    val legal_reconsent_title get() = tr("legal_reconsent_title", "Review updated Terms and Privacy")
    val legal_reconsent_sub get() = tr("legal_reconsent_sub", "Please review the current documents before continuing.")
    val confirm_email_mobile get() = tr("confirm_email_mobile", "Confirm your email & mobile")
    val use_another_google_account get() = tr("use_another_google_account", "Use another Google account")
    val add_google_account get() = tr("add_google_account", "Add a Google account")
    val previous_account get() = tr("previous_account", "Previous account")
    /**
     * The two newline escapes put a blank line between the sentences. A translation needs its own
     * newlines to keep that break.
     */
    val confirm_sub get() = tr(
        "confirm_sub",
        "Private. Secure. Made for meaningful conversations.\n\nYou're almost ready to start using DaldaTo.",
    )
    val confirm_question get() = tr("confirm_question", "Are these your email address and mobile number?")
    val confirm_yes_confirm get() = tr("confirm_yes_confirm", "YES, CONFIRM")
    val confirm_no_change get() = tr("confirm_no_change", "NO, CHANGE")
    val email_label get() = tr("email_label", "Email")
    /**
     * This sentence quotes the uppercase label of confirm_yes_confirm. The two are separate keys,
     * so the quoted words match the button only if each table keeps them in step.
     */
    val confirm_consent_intro get() = tr(
        "confirm_consent_intro",
        "By pressing YES, CONFIRM, you confirm and agree that:",
    )

    /**
     * The eight bullets are separate properties with no collection over them, so nothing in this
     * object enumerates them. A ninth bullet needs a new property and key.
     */
    val confirm_consent_bullet_1 get() = tr(
        "confirm_consent_bullet_1",
        "The displayed email address and mobile number belong to you and the information you provided is accurate.",
    )
    val confirm_consent_bullet_2 get() = tr(
        "confirm_consent_bullet_2",
        "You agree to the DaldaTo Terms of Use and Privacy Policy applicable to this Alpha application.",
    )
    val confirm_consent_bullet_3 get() = tr(
        "confirm_consent_bullet_3",
        "You understand that this is an Alpha version and may contain incomplete functionality, errors, interruptions, or changes during testing.",
    )
    val confirm_consent_bullet_4 get() = tr(
        "confirm_consent_bullet_4",
        "You will use DaldaTo only for lawful and legitimate purposes.",
    )
    val confirm_consent_bullet_5 get() = tr(
        "confirm_consent_bullet_5",
        "You will not use DaldaTo to harass, threaten, impersonate, defraud, deceive, exploit, or harm another person.",
    )
    val confirm_consent_bullet_6 get() = tr(
        "confirm_consent_bullet_6",
        "You will not distribute spam, malware, illegal material, abusive material, or content infringing the rights of others.",
    )
    /**
     * The space before the closing quote of the first literal separates "infrastructure," from
     * "other" once the two halves are joined.
     */
    val confirm_consent_bullet_7 get() = tr(
        "confirm_consent_bullet_7",
        "You will not attempt unauthorized access, interfere with security mechanisms, attack DaldaTo infrastructure, " +
            "other accounts, services, or devices, or otherwise misuse the application.",
    )
    val confirm_consent_bullet_8 get() = tr(
        "confirm_consent_bullet_8",
        "You are responsible for protecting access to your account/device and activity performed through your account.",
    )
    val onboarding_verify_sub get() = tr(
        "onboarding_verify_sub",
        "A mobile number is required. You can also add an email address.",
    )
    val verify_mobile get() = tr("verify_mobile", "Mobile number")
    val verify_email get() = tr("verify_email", "Email ID")
    val email_address get() = tr("email_address", "Email address")
    /**
     * verify_mobile, mobile_confirm_label, mobile_placeholder and mobile_confirm_number_label also
     * fall back to "Mobile number". Each is a distinct key.
     */
    val mobile_number get() = tr("mobile_number", "Mobile number")
    val country_code get() = tr("country_code", "Country code")
    /**
     * {code} appears mid-sentence between fixed words, and the label text around it is translated
     * as a whole.
     */
    val country_code_button get() = tr("country_code_button", "Country code {code}. Change")
    val send_code get() = tr("send_code", "Send code")
    /**
     * {destination} may stand for either a number or an address. The sentence is written so that
     * either one fits.
     */
    val code_sent_to get() = tr("code_sent_to", "We sent a code to {destination}")
    val change_number get() = tr("change_number", "Change number")
    val change_email get() = tr("change_email", "Change email")
    val verification_code get() = tr("verification_code", "Verification code")
    /**
     * {n} carries the digit count, so this is the one code-length text here that is not fixed in
     * prose.
     */
    val code_digits get() = tr("code_digits", "Enter the {n}-digit code")
    val verify get() = tr("verify", "Verify")
    val verified get() = tr("verified", "Verified")
    val resend_code get() = tr("resend_code", "Resend code")
    val resend_in get() = tr("resend_in", "Resend code in {time}")
    val verify_err_destination get() = tr("verify_err_destination", "Check the number or email address and try again.")
    /**
     * This uses the typographic apostrophe escape, like most of the verify_err_ keys after it.
     */
    val verify_err_code get() = tr("verify_err_code", "That code isn\u2019t right. Try again.")
    val verify_err_expired get() = tr("verify_err_expired", "This code has expired. Request a new one.")
    val verify_err_attempts get() = tr("verify_err_attempts", "Too many attempts. Please wait and request a new code.")
    val verify_err_rate get() = tr("verify_err_rate", "Please wait before requesting another code.")
    val verify_err_network get() = tr("verify_err_network", "Couldn\u2019t reach DaldaTo. Check your connection.")
    val verify_err_unavailable get() = tr("verify_err_unavailable", "Mobile verification is temporarily unavailable.")

    // Development build
    val dev_build_label get() = tr("dev_build_label", "Development build")
    val dev_skip_note get() = tr("dev_skip_note", "You can continue for testing. Your account will stay unverified.")
    val dev_skip_action get() = tr("dev_skip_action", "Continue without verification")
    val unverified_dev_banner get() = tr(
        "unverified_dev_banner",
        "Development build: this account is not verified.",
    )
    val onboarding_language_title get() = tr("onboarding_language_title", "Choose your language")
    val onboarding_language_sub get() = tr(
        "onboarding_language_sub",
        "DaldaTo switches to it right away. You can change it later in Settings.",
    )
    /**
     * The three translation-status labels are fixed sentences. Nothing in this object computes
     * which status applies to a language.
     */
    val lang_status_complete get() = tr("lang_status_complete", "Fully translated")
    val lang_status_partial get() = tr("lang_status_partial", "Partly translated \u00b7 rest in English")
    val lang_status_pending get() = tr("lang_status_pending", "Translation in progress \u00b7 shown in English")
    val onboarding_profile_title get() = tr("onboarding_profile_title", "Your name")
    val onboarding_profile_sub get() = tr("onboarding_profile_sub", "This is how people will see you.")
    val display_name get() = tr("display_name", "Display name")
    val display_name_hint get() = tr("display_name_hint", "Required")
    /**
     * The limit of 50 exists only in this text. Nothing here enforces a length, and a translation
     * has to restate the number.
     */
    val display_name_too_long get() = tr("display_name_too_long", "Use 50 characters or fewer.")
    val add_photo_optional get() = tr("add_photo_optional", "Add photo (optional)")
    val photo_unavailable get() = tr("photo_unavailable", "Adding a profile photo isn\u2019t available in this version yet.")
    val continue_action get() = tr("continue_action", "Continue")
    val onboarding_setup_title get() = tr("onboarding_setup_title", "Set up DaldaTo")
    val onboarding_setup_sub get() = tr(
        "onboarding_setup_sub",
        "Start with our recommended setup or choose a few things yourself.",
    )
    val setup_recommended get() = tr("setup_recommended", "Recommended setup")
    val setup_recommended_body get() = tr(
        "setup_recommended_body",
        "Privacy-conscious defaults. Change anything later in Settings.",
    )
    val setup_custom get() = tr("setup_custom", "Custom setup")
    val setup_custom_body get() = tr("setup_custom_body", "Choose your appearance and accessibility now.")
    val rec_theme_system get() = tr("rec_theme_system", "Appearance follows your device")
    val rec_motion_standard get() = tr("rec_motion_standard", "Standard animations")
    val rec_smart_off get() = tr("rec_smart_off", "Smart features stay off until you turn them on")
    /**
     * The escape is the typographic apostrophe.
     */
    val rec_contacts_private get() = tr("rec_contacts_private", "Your contacts aren\u2019t uploaded")
    val rec_permissions_when_needed get() = tr(
        "rec_permissions_when_needed",
        "Permissions are asked only when a feature needs them",
    )
    val setup_later_group get() = tr("setup_later_group", "Available later in Settings")
    val not_adjustable_yet get() = tr("not_adjustable_yet", "Can\u2019t be changed yet")
    val contact_discovery get() = tr("contact_discovery", "Find friends from contacts")

    // Mobile-number discoverability
    val discoverable_by_mobile get() = tr(
        "discoverable_by_mobile",
        "Let people who have your mobile number find you on DaldaTo",
    )
    /**
     * Two literals are joined into one fallback, and the space at the end of the first separates
     * the sentences.
     */
    val discoverable_by_mobile_note get() = tr(
        "discoverable_by_mobile_note",
        "Off unless you turn it on. Your number is confirmed by you, not verified by SMS. People who find you can " +
            "message and call you on DaldaTo; your email and devices are never shown.",
    )

    // Mobile-number discovery & dial fallback
    val discovery_invalid_identifier get() = tr(
        "discovery_invalid_identifier",
        "Enter a mobile number (with country code if outside India) or an email address.",
    )
    val discovery_rate_limited get() = tr("discovery_rate_limited", "Too many lookups. Please try again later.")
    val discovery_own_number get() = tr("discovery_own_number", "That's your own number.")
    val number_not_on_daldato get() = tr("number_not_on_daldato", "This number isn't on DaldaTo.")
    val number_not_on_daldato_mobile get() = tr(
        "number_not_on_daldato_mobile",
        "This number isn't on DaldaTo. You can call it with your mobile network.",
    )
    val dial_message get() = tr("dial_message", "Message on DaldaTo")
    val discovery_checking get() = tr("discovery_checking", "Checking…")
    val app_video_unavailable get() = tr(
        "app_video_unavailable",
        "Video calling isn't available on this device yet. You can make a DaldaTo audio call.",
    )
    val app_calls_one_to_one get() = tr("app_calls_one_to_one", "DaldaTo calls are one-to-one in this version.")
    val app_call_in_progress get() = tr("app_call_in_progress", "You're already on a call.")
    val call_no_answer get() = tr("call_no_answer", "No answer")
    val call_peer_unavailable get() = tr("call_peer_unavailable", "This person can't receive DaldaTo calls right now.")
    val call_could_not_connect get() = tr("call_could_not_connect", "The call couldn't connect. Check your connection and try again.")
    /**
     * This has the same English as unknown_contact, but it is its own key.
     */
    val unknown_caller get() = tr("unknown_caller", "DaldaTo user")
    val attachment_send_failed get() = tr("attachment_send_failed", "The file couldn't be sent. Check your connection and try again.")
    val attachment_open_failed get() = tr("attachment_open_failed", "The file couldn't be opened.")

    // Local notifications
    val notification_new_message get() = tr("notification_new_message", "New message")
    /**
     * notification_incoming_call and notification_incoming_video_call are separate keys, not one
     * template with a call-type token.
     */
    val notification_incoming_call get() = tr("notification_incoming_call", "Incoming DaldaTo audio call")
    val notification_incoming_video_call get() = tr(
        "notification_incoming_video_call",
        "Incoming DaldaTo video call",
    )
    /**
     * Channel names come from the same tables. Their text depends on the language that is current
     * when the getter is read.
     */
    val notification_channel_messages get() = tr("notification_channel_messages", "Messages")
    val notification_channel_calls get() = tr("notification_channel_calls", "Calls")

    // Backup & restore
    val backup_explainer get() = tr(
        "backup_explainer",
        "Your chats, contacts and call history can be backed up with end-to-end encryption to DaldaTo. Only your " +
            "recovery code can unlock the backup — DaldaTo never has it. If you lose the code, the backup can't be restored.",
    )
    val backup_turn_on get() = tr("backup_turn_on", "Turn on encrypted backup")
    val backup_turn_off get() = tr("backup_turn_off", "Turn off backup")
    val backup_turned_off get() = tr(
        "backup_turned_off",
        "Backup is off. Your recovery code is no longer stored on this device.",
    )
    val backup_code_title get() = tr("backup_code_title", "Save your recovery code")
    val backup_code_body get() = tr(
        "backup_code_body",
        "Write this code down or store it in a password manager. You need it to restore your backup on a new device. " +
            "It is shown only now.",
    )
    val backup_code_confirm get() = tr("backup_code_confirm", "Type or paste the code to confirm you saved it")
    val backup_code_label get() = tr("backup_code_label", "Recovery code")
    /**
     * This is a fixed message. Nothing in this object compares recovery codes.
     */
    val backup_wrong_code get() = tr("backup_wrong_code", "That recovery code doesn't match.")
    val backup_none_found get() = tr("backup_none_found", "No backup was found for this account.")
    val backup_restore_not_empty get() = tr(
        "backup_restore_not_empty",
        "Restore is only possible on a device that has no chats yet.",
    )
    val backup_failed get() = tr("backup_failed", "The backup couldn't be completed. Check your connection and try again.")
    val backup_done get() = tr("backup_done", "Backup complete.")
    val backup_restore_body get() = tr(
        "backup_restore_body",
        "Enter the recovery code you saved when you turned on backup. Restoring replaces nothing: it only works on a device with no chats yet.",
    )
    val backup_restored get() = tr("backup_restored", "Backup restored.")

    // Communities
    val community_create get() = tr("community_create", "Create community")
    val community_name get() = tr("community_name", "Community name")
    val community_description get() = tr("community_description", "Description (optional)")
    val community_invite get() = tr("community_invite", "Invite")
    val community_invited_you get() = tr("community_invited_you", "You're invited to join")
    val community_accept get() = tr("community_accept", "Join")
    val community_decline get() = tr("community_decline", "Decline")
    val community_add_subgroup get() = tr("community_add_subgroup", "Add group")
    val community_requests get() = tr("community_requests", "Join requests")
    val community_approve get() = tr("community_approve", "Approve")
    val community_requested get() = tr("community_requested", "Request sent")
    val community_public_flag get() = tr("community_public_flag", "Members can ask to join")
    val community_failed get() = tr("community_failed", "That couldn't be completed. Check your connection and try again.")
    val community_pick_contact get() = tr("community_pick_contact", "Invite a contact")
    val community_pick_group get() = tr("community_pick_group", "Choose one of your groups")
    val community_open get() = tr("community_open", "Open")
    val community_member get() = tr("community_member", "A community member asked to join")
    /**
     * This matches members_count in English and token, but it resolves through its own key.
     */
    val community_members get() = tr("community_members", "{count} members")
    val community_nothing_to_pick get() = tr("community_nothing_to_pick", "Nothing to choose yet.")

    // Low-data mode
    val low_data_calls get() = tr("low_data_calls", "Use less data for calls")
    val low_data_calls_hint get() = tr(
        "low_data_calls_hint",
        "Lowers call quality to use less mobile data. Applies to DaldaTo calls on this device.",
    )

    // Links, permissions and load errors
    val link_open_failed get() = tr(
        "link_open_failed",
        "Couldn't open it here. You can reach us at {target}.",
    )
    val call_permission_needed get() = tr(
        "call_permission_needed",
        "Allow microphone access to make DaldaTo calls.",
    )
    val discovery_unavailable get() = tr(
        "discovery_unavailable",
        "Couldn't look that up right now. Please try again.",
    )
    val encrypted_backup get() = tr("encrypted_backup", "Encrypted backup")
    val permissions_contextual_note get() = tr(
        "permissions_contextual_note",
        "DaldaTo asks for permissions like microphone, camera, contacts or notifications only when you first use a feature that needs them.",
    )
    val start_using_daldato get() = tr("start_using_daldato", "Start using DaldaTo")
    val err_search get() = tr("err_search", "Couldn\u2019t search right now.")
    val err_load_calls get() = tr("err_load_calls", "Couldn\u2019t load your calls.")
    val err_load_conversation get() = tr("err_load_conversation", "Couldn\u2019t open this chat.")
    val err_load_messages get() = tr("err_load_messages", "Couldn\u2019t load messages.")
    val err_send_message get() = tr("err_send_message", "Couldn\u2019t send the message.")
    val err_delete_message get() = tr("err_delete_message", "Couldn\u2019t delete the message.")

    // Recipient-acknowledged message deletion
    val deletion_pending get() = tr("deletion_pending", "Deletion requested. Recipient acknowledgement is pending.")
    val deletion_acknowledged get() = tr("deletion_acknowledged", "Deletion acknowledged by the recipient.")
    val deletion_rejected get() = tr("deletion_rejected", "A deletion request was rejected. Other accepted requests remain pending.")
    val err_block_contact get() = tr("err_block_contact", "Couldn\u2019t block this contact.")
    val err_load_conversations get() = tr("err_load_conversations", "Couldn\u2019t load your chats.")
    val err_update_conversation get() = tr("err_update_conversation", "Couldn\u2019t update this chat.")
    val err_create_conversation get() = tr("err_create_conversation", "Couldn\u2019t start the chat.")
    val err_delete_conversation get() = tr("err_delete_conversation", "Couldn\u2019t delete the chat.")
    val err_load_contacts get() = tr("err_load_contacts", "Couldn\u2019t load your contacts.")
    val err_update_contact get() = tr("err_update_contact", "Couldn\u2019t update this contact.")
    val err_load_devices get() = tr("err_load_devices", "Couldn\u2019t load your devices.")
    val err_load_blocked get() = tr("err_load_blocked", "Couldn\u2019t load blocked contacts.")
    val err_load_backups get() = tr("err_load_backups", "Couldn\u2019t load backups.")
    val err_load_consents get() = tr("err_load_consents", "Couldn\u2019t load your choices for smart features.")
    val err_unblock_contact get() = tr("err_unblock_contact", "Couldn\u2019t unblock this contact.")

    // About & legal
    val settings_about_legal get() = tr("settings_about_legal", "About & legal")
    val app_version get() = tr("app_version", "App version")
    val legal get() = tr("legal", "Legal")
    val terms_and_conditions get() = tr("terms_and_conditions", "Terms & Conditions")
    val open_source_licences get() = tr("open_source_licences", "Open-source licences")
    /**
     * {version} is the only token. The version text itself comes from whatever replaces it.
     */
    val legal_version get() = tr("legal_version", "Version {version}")
    val opens_in_browser get() = tr("opens_in_browser", "Opens in your browser")
    val opens_in_app get() = tr("opens_in_app", "Opens in DaldaTo")
    val not_available_right_now get() = tr("not_available_right_now", "Not available right now")
    /**
     * {document} begins the sentence, so a translation may need to move it to fit its grammar.
     */
    val legal_doc_unavailable get() = tr(
        "legal_doc_unavailable",
        "{document} isn\u2019t available right now. Please try again later.",
    )
    val legal_browser_unavailable get() = tr("legal_browser_unavailable", "Couldn\u2019t open your browser.")

    // Terms acceptance
    val legal_record_unavailable get() = tr(
        "legal_record_unavailable",
        "Your agreement couldn\u2019t be saved. Please try again later.",
    )
    val legal_agreement_title get() = tr("legal_agreement_title", "Terms & Privacy")
    val legal_agree_text get() = tr(
        "legal_agree_text",
        "I agree to the Terms & Conditions and acknowledge the Privacy Policy.",
    )
    /**
     * The uppercase words are literal in the text. tr applies no case conversion, so each
     * translation sets its own casing.
     */
    val legal_dev_unpublished get() = tr(
        "legal_dev_unpublished",
        "NON-CANONICAL / DEVELOPMENT ONLY. Acknowledgement applies only to this unverified session. Legal content is pending approval.",
    )
    val legal_unavailable_cannot_finish get() = tr(
        "legal_unavailable_cannot_finish",
        "The Terms & Conditions aren\u2019t available right now, so setup can\u2019t be finished. Please try again later.",
    )
    val start_daldato get() = tr("start_daldato", "Start DaldaTo")
    val legal_updated_title get() = tr("legal_updated_title", "We\u2019ve updated our terms")
    val legal_updated_body get() = tr(
        "legal_updated_body",
        "Please review the updated documents. To keep using DaldaTo, agree to the new versions.",
    )
    val legal_agree_updated get() = tr(
        "legal_agree_updated",
        "I agree to the updated Terms & Conditions and acknowledge the updated Privacy Policy.",
    )
    val not_now get() = tr("not_now", "Not now")
    val accept_and_continue get() = tr("accept_and_continue", "Agree and continue")
    val safety_number_verification get() = tr("safety_number_verification", "Safety-number verification")
    val safety_number_purpose get() = tr(
        "safety_number_purpose",
        "Confirm with a contact that your chat is end-to-end encrypted.",
    )
    val recovery_phrase_purpose get() = tr(
        "recovery_phrase_purpose",
        "Protects your encrypted backup and lets you recover your account on a new device.",
    )

    // File sizes and sign-up fields
    val size_bytes get() = tr("size_bytes", "{n} B")
    val size_kb get() = tr("size_kb", "{n} KB")
    val size_mb get() = tr("size_mb", "{n} MB")
    val size_gb get() = tr("size_gb", "{n} GB")
    val mobile_number_required get() = tr("mobile_number_required", "Mobile number (required)")
    val email_address_optional get() = tr("email_address_optional", "Email address (optional)")
    val email_optional_after_mobile get() = tr(
        "email_optional_after_mobile",
        "Optional. You can add and verify an email after your mobile number.",
    )
    val email_optional_skip get() = tr("email_optional_skip", "Optional. You can continue without an email.")
    /**
     * email_verification_unavailable further down has this exact English text under a different
     * key.
     */
    val email_verification_later get() = tr(
        "email_verification_later",
        "Email verification is temporarily unavailable.",
    )
    val send_email_code get() = tr("send_email_code", "Send email code")
    val verify_email_action get() = tr("verify_email_action", "Verify email")
    val email_verified get() = tr("email_verified", "Email verified")
    val mobile_verified get() = tr("mobile_verified", "Mobile number verified")
    val email_verification_unavailable get() = tr(
        "email_verification_unavailable",
        "Email verification is temporarily unavailable.",
    )

    // Desktop welcome and profile setup
    val desk_from_india get() = tr("desk_from_india", "From INDIA")
    val desk_for_india get() = tr("desk_for_india", "for INDIA")
    val desk_india_word get() = tr("desk_india_word", "INDIA")
    /**
     * The fallback is written as Unicode escapes that Kotlin decodes at compile time. It is
     * returned exactly as written in any language without an entry for this key.
     */
    val desk_hindi_slogan get() = tr("desk_hindi_slogan", "\u0905\u092a\u0928\u0947 \u0926\u0947\u0936 \u0915\u093e \u0910\u092a")
    val desk_tagline get() = tr("desk_tagline", "People. Conversations. A Stronger India.")
    val desk_benefit_everyone_title get() = tr("desk_benefit_everyone_title", "For Every Indian")
    val desk_benefit_everyone_body get() = tr("desk_benefit_everyone_body", "Individuals, families, businesses and communities.")
    val desk_benefit_secure_title get() = tr("desk_benefit_secure_title", "Safe & Secure")
    val desk_benefit_secure_body get() = tr("desk_benefit_secure_body", "Your data. Your privacy. Your control.")
    val desk_benefit_india_title get() = tr("desk_benefit_india_title", "Built for India")
    val desk_benefit_india_body get() = tr("desk_benefit_india_body", "Our people. Our languages. Our needs.")
    val desk_benefit_together_title get() = tr("desk_benefit_together_title", "Together, Stronger")
    val desk_benefit_together_body get() = tr("desk_benefit_together_body", "Because a connected India is a stronger India.")
    val desk_for_everyone get() = tr("desk_for_everyone", "DaldaTo is for everyone.")
    val desk_people_description get() = tr(
        "desk_people_description",
        "People of all ages across India using DaldaTo on phones and laptops.",
    )
    val onboarding_profile_setup_title get() = tr("onboarding_profile_setup_title", "Set up your profile")
    val onboarding_profile_setup_sub get() = tr(
        "onboarding_profile_setup_sub",
        "Your display name is required. Photo and thought are optional.",
    )
    val my_thought get() = tr("my_thought", "My Thought")
    val my_thought_placeholder get() = tr("my_thought_placeholder", "Write a thought...")
    val language_label get() = tr("language_label", "Language")
    val choose_language get() = tr("choose_language", "Choose language")
    val add_contact get() = tr("add_contact", "Add contact")
    val sync_phone_contacts get() = tr("sync_phone_contacts", "Sync phone contacts")
    val on_daldato get() = tr("on_daldato", "On DaldaTo")
    val phone_contacts get() = tr("phone_contacts", "Phone contacts")
    val no_daldato_contacts get() = tr("no_daldato_contacts", "No DaldaTo contacts yet")
    val contacts_privacy_note get() = tr(
        "contacts_privacy_note",
        "Find people you know on DaldaTo. Contact access is optional.",
    )
    val contacts_sync_not_synced get() = tr("contacts_sync_not_synced", "Phone contacts not synced")
    val contacts_sync_permission_required get() = tr(
        "contacts_sync_permission_required",
        "Contact access is needed to find people you know.",
    )
    val contacts_sync_syncing get() = tr("contacts_sync_syncing", "Syncing phone contacts…")
    val contacts_sync_synced get() = tr("contacts_sync_synced", "Phone contacts synced")
    val contacts_sync_permission_denied get() = tr(
        "contacts_sync_permission_denied",
        "Contact access was not allowed. You can allow it in system settings.",
    )
    val contacts_sync_unavailable get() = tr(
        "contacts_sync_unavailable",
        "Phone contact sync isn't available in this version yet.",
    )
    /**
     * add_by_identifier_hint falls back to the same "Mobile number or email" and is looked up
     * separately.
     */
    val add_contact_identifier get() = tr("add_contact_identifier", "Mobile number or email")
    val add_contact_find get() = tr("add_contact_find", "Find")
    val add_contact_done get() = tr("add_contact_done", "Contact added")
    val add_contact_not_found get() = tr("add_contact_not_found", "No DaldaTo user found.")
    val add_contact_unavailable get() = tr(
        "add_contact_unavailable",
        "Adding contacts isn't available in this version yet.",
    )
    val invite get() = tr("invite", "Invite")
    val invite_sent get() = tr("invite_sent", "Invitation sent")
    val invite_unavailable get() = tr("invite_unavailable", "Invites aren't available in this version yet.")
    val daldato_label get() = tr("daldato_label", "DaldaTo")
    val phone_contact_label get() = tr("phone_contact_label", "Phone contact")
    val contact_action_audio get() = tr("contact_action_audio", "Audio")
    val contact_action_video get() = tr("contact_action_video", "Video")
    val action_unavailable get() = tr(
        "action_unavailable",
        "This action isn't available in this version yet.",
    )
    val attachment_kind_unavailable get() = tr(
        "attachment_kind_unavailable",
        "This attachment type isn't available here yet.",
    )

    // Chat actions and message selection
    val block_confirm get() = tr(
        "block_confirm",
        "Block {name}? Your chat history isn't deleted, and blocking doesn't remove " +
            "either of you from groups you share.",
    )
    /**
     * {name} appears, as in block_confirm and report_confirm. Each confirmation is its own key.
     */
    val unblock_confirm get() = tr("unblock_confirm", "Unblock {name}?")
    val report_confirm get() = tr("report_confirm", "Report {name}? Reports help keep DaldaTo safe.")
    val report_sent get() = tr("report_sent", "Report sent")
    val cancel_selection get() = tr("cancel_selection", "Cancel selection")
    val select get() = tr("select", "Select")
    val select_message get() = tr("select_message", "Select message")
    /**
     * {count} comes first in the English text, but a translation may place it anywhere.
     */
    val selected_count get() = tr("selected_count", "{count} selected")
    val manage_messages get() = tr("manage_messages", "Manage messages")
    val more_options get() = tr("more_options", "More options")
    val remove get() = tr("remove", "Remove")

    // Catch Me Up, clearing a chat and group actions
    val catch_me_up get() = tr("catch_me_up", "Catch Me Up")
    val catch_up_developments get() = tr("catch_up_developments", "Key developments")
    val catch_up_decisions get() = tr("catch_up_decisions", "Decisions")
    val catch_up_questions get() = tr("catch_up_questions", "Questions")
    val catch_up_important get() = tr("catch_up_important", "Important information")
    val catch_up_sources get() = tr("catch_up_sources", "Jump to messages")
    /**
     * {n} numbers the jump target. Nothing here limits its range.
     */
    val catch_up_jump get() = tr("catch_up_jump", "Message {n}")
    val catch_up_nothing get() = tr("catch_up_nothing", "Nothing important to catch up on.")
    val clear_chat get() = tr("clear_chat", "Clear chat")
    val clear_chat_confirm get() = tr(
        "clear_chat_confirm",
        "Remove all messages in this chat from this device? The chat stays in your list.",
    )
    val delete_group get() = tr("delete_group", "Delete group")
    val delete_group_confirm get() = tr(
        "delete_group_confirm",
        "Delete this group for all members? This can't be undone.",
    )
    val leave_group_confirm get() = tr(
        "leave_group_confirm",
        "Leave this group? You'll stop receiving its messages. Your copy of " +
            "the chat stays until you delete it.",
    )

    // Selected-message delete sheet
    val delete_message_title get() = tr("delete_message_title", "Delete message?")
    /**
     * There are separate singular and plural titles, and only the plural carries {count}. Nothing
     * in this object chooses between them by number.
     */
    val delete_messages_title get() = tr("delete_messages_title", "Delete {count} messages?")
    val delete_mixed_note get() = tr(
        "delete_mixed_note",
        "Some selected messages can only be deleted for you.",
    )
    val delete_option_unavailable get() = tr(
        "delete_option_unavailable",
        "Not available for this selection or in this version yet.",
    )
    /**
     * The quoted words repeat message_deleted's English, and the curly quote marks are escapes.
     * The two keys stay consistent in another language only if both entries are translated to
     * match.
     */
    val delete_everyone_note get() = tr(
        "delete_everyone_note",
        "Everyone in the chat will see \u201cThis message was deleted\u201d.",
    )
    val remove_for_everyone get() = tr("remove_for_everyone", "Remove for everyone")
    val forward_unavailable get() = tr(
        "forward_unavailable",
        "Forwarding isn't available in this version yet.",
    )

    // Message explanations and translations
    val explain get() = tr("explain", "Explain")
    val intel_private_note get() = tr(
        "intel_private_note",
        "Only you can see this. The message is processed to create it, so " +
            "this isn't end-to-end encrypted like your chats.",
    )
    val intel_processing get() = tr("intel_processing", "Working on it…")
    val intel_unavailable get() = tr(
        "intel_unavailable",
        "This isn't available in this version yet.",
    )
    val translate_to get() = tr("translate_to", "Translate to")
    /**
     * {language} is expected to hold a language name. Names such as language_hindi are their own
     * keys.
     */
    val translated_to get() = tr("translated_to", "Translated to {language}")
    val show_original get() = tr("show_original", "Show original")
    val show_translation get() = tr("show_translation", "Show translation")

    // Reach Me call requests
    val reach_me get() = tr("reach_me", "Reach Me")
    val reach_me_sent get() = tr("reach_me_sent", "You asked to talk on a call.")
    val reach_me_received get() = tr("reach_me_received", "Wants to talk on a call.")
    val reach_me_call_now get() = tr("reach_me_call_now", "Call now")
    /**
     * "15 min" is text only. Nothing here reads the number or turns it into a delay.
     */
    val reach_me_15_min get() = tr("reach_me_15_min", "In 15 min")
    val reach_me_later get() = tr("reach_me_later", "Later")
    val reach_me_unavailable get() = tr(
        "reach_me_unavailable",
        "Reach Me isn't available in this version yet.",
    )

    // Send options
    val send_options get() = tr("send_options", "Send options")
    val send_quietly get() = tr("send_quietly", "Send quietly")
    val send_quietly_hint get() = tr(
        "send_quietly_hint",
        "Delivered without a notification sound where the recipient's device supports it.",
    )
    val send_quietly_unavailable get() = tr(
        "send_quietly_unavailable",
        "Send quietly isn't available in this version yet.",
    )

    // Private Me space
    val me_title get() = tr("me_title", "Me")
    val me_subtitle get() = tr("me_subtitle", "Private space for yourself")
    val me_empty get() = tr(
        "me_empty",
        "Save notes, links, photos, documents and voice messages for yourself.",
    )
    val me_composer_hint get() = tr("me_composer_hint", "Message yourself")
    val me_unavailable get() = tr("me_unavailable", "Me isn't available in this version yet.")
    val me_kind_text get() = tr("me_kind_text", "Text")
    val me_kind_link get() = tr("me_kind_link", "Link")
    val me_kind_photo get() = tr("me_kind_photo", "Photo")
    val me_kind_media get() = tr("me_kind_media", "Video or audio")
    val me_kind_document get() = tr("me_kind_document", "Document")
    val me_kind_voice get() = tr("me_kind_voice", "Voice message")

    // Vaya
    val vaya_tagline get() = tr("vaya_tagline", "Your Private Virtual Friend")
    val vaya_settings get() = tr("vaya_settings", "Vaya")
    /**
     * {name} is left for the reader to fill. The same token appears in vaya_empty_conversation and
     * vaya_composer_hint.
     */
    val vaya_meet get() = tr("vaya_meet", "Meet {name}")
    val vaya_intro_line get() = tr("vaya_intro_line", "Someone you can always talk to.")
    val vaya_intro_day get() = tr("vaya_intro_day", "Talk about your day.")
    val vaya_intro_question get() = tr("vaya_intro_question", "Ask a question.")
    val vaya_intro_decision get() = tr("vaya_intro_decision", "Think through a decision.")
    val vaya_intro_listen get() = tr("vaya_intro_listen", "Or just have someone listen.")
    /**
     * The number 10 appears here and in vaya_allowance_exhausted as fixed text.
     * vaya_allowance_remaining takes {count} instead.
     */
    val vaya_free_intro get() = tr(
        "vaya_free_intro",
        "10 messages are on us.",
    )
    val vaya_start_talking get() = tr("vaya_start_talking", "Start talking")
    val vaya_personalize get() = tr("vaya_personalize", "Personalize Vaya")
    val vaya_personalize_optional get() = tr(
        "vaya_personalize_optional",
        "Everything here is optional. You can change it any time.",
    )
    val vaya_personalize_saved get() = tr("vaya_personalize_saved", "Saved")
    val vaya_personalize_unsaved get() = tr(
        "vaya_personalize_unsaved",
        "Your choices apply now but can't be saved in this version yet.",
    )
    val vaya_disclosure get() = tr(
        "vaya_disclosure",
        "Vaya isn't a person. Messages to Vaya are processed to create replies, " +
            "so they aren't end-to-end encrypted like your chats with people.",
    )
    val vaya_empty_conversation get() = tr("vaya_empty_conversation", "Say hello to {name}.")
    val vaya_composer_hint get() = tr("vaya_composer_hint", "Message {name}")
    val vaya_unavailable get() = tr("vaya_unavailable", "Vaya isn't available in this version yet.")
    val vaya_choose_mode get() = tr("vaya_choose_mode", "Conversation mode")
    val vaya_mode_talk get() = tr("vaya_mode_talk", "Talk with me")
    val vaya_mode_listen get() = tr("vaya_mode_listen", "Just listen")
    val vaya_mode_think get() = tr("vaya_mode_think", "Help me think")
    val vaya_mode_advice get() = tr("vaya_mode_advice", "Give me advice")
    val vaya_mode_cheer get() = tr("vaya_mode_cheer", "Cheer me up")
    val vaya_mode_ask get() = tr("vaya_mode_ask", "Ask anything")
    val vaya_name get() = tr("vaya_name", "Name")
    val vaya_identity get() = tr("vaya_identity", "Identity")
    val vaya_identity_woman get() = tr("vaya_identity_woman", "Woman")
    val vaya_identity_man get() = tr("vaya_identity_man", "Man")
    val vaya_identity_non_binary get() = tr("vaya_identity_non_binary", "Non-binary")
    val vaya_identity_neutral get() = tr("vaya_identity_neutral", "Gender-neutral")
    val vaya_identity_later get() = tr("vaya_identity_later", "Decide later")

    // Persona age range
    val vaya_age_range get() = tr("vaya_age_range", "Persona age range")
    val vaya_age_young_adult get() = tr("vaya_age_young_adult", "Young adult")
    val vaya_age_adult get() = tr("vaya_age_adult", "Adult")
    val vaya_age_mature get() = tr("vaya_age_mature", "Mature")
    val vaya_no_preference get() = tr("vaya_no_preference", "No preference")
    val vaya_relationship get() = tr("vaya_relationship", "Relationship style")
    val vaya_rel_close_friend get() = tr("vaya_rel_close_friend", "Close friend")
    val vaya_rel_listener get() = tr("vaya_rel_listener", "Listener")
    val vaya_rel_thought_partner get() = tr("vaya_rel_thought_partner", "Thought partner")
    val vaya_rel_mentor get() = tr("vaya_rel_mentor", "Mentor")
    val vaya_rel_motivator get() = tr("vaya_rel_motivator", "Motivator")
    val vaya_personality get() = tr("vaya_personality", "Personality")
    val vaya_trait_warm get() = tr("vaya_trait_warm", "Warm")
    val vaya_trait_witty get() = tr("vaya_trait_witty", "Witty")
    val vaya_trait_calm get() = tr("vaya_trait_calm", "Calm")
    val vaya_trait_thoughtful get() = tr("vaya_trait_thoughtful", "Thoughtful")
    val vaya_conversation_style get() = tr("vaya_conversation_style", "Conversation style")
    val vaya_style_casual get() = tr("vaya_style_casual", "Casual")
    val vaya_balanced get() = tr("vaya_balanced", "Balanced")
    val vaya_style_deep get() = tr("vaya_style_deep", "Deep")
    val vaya_expression get() = tr("vaya_expression", "Emotional expression")
    val vaya_expression_low get() = tr("vaya_expression_low", "Low")
    val vaya_expression_high get() = tr("vaya_expression_high", "High")
    val vaya_same_as_app get() = tr("vaya_same_as_app", "Same as app")
    val vaya_memory_preference get() = tr("vaya_memory_preference", "Memory")
    val vaya_memory_pref_remember get() = tr("vaya_memory_pref_remember", "Remember helpful things")
    val vaya_memory_pref_ask get() = tr("vaya_memory_pref_ask", "Ask before remembering")
    val vaya_memory_pref_off get() = tr("vaya_memory_pref_off", "Don't remember")
    val vaya_temporary_chat get() = tr("vaya_temporary_chat", "Temporary Chat")
    val vaya_temporary_off get() = tr("vaya_temporary_off", "Turn off Temporary Chat")
    val vaya_temporary_note get() = tr(
        "vaya_temporary_note",
        "Nothing from this conversation will be added to Vaya's persistent memory.",
    )
    val vaya_delete_conversation get() = tr("vaya_delete_conversation", "Delete conversation")
    val vaya_delete_conversation_confirm get() = tr(
        "vaya_delete_conversation_confirm",
        "Delete your conversation with Vaya? This can't be undone.",
    )
    val vaya_manage_memory get() = tr("vaya_manage_memory", "Manage Vaya memory")
    val vaya_memory_settings_hint get() = tr(
        "vaya_memory_settings_hint",
        "See, remove or clear what Vaya remembers.",
    )
    val vaya_memory_explainer get() = tr(
        "vaya_memory_explainer",
        "Things Vaya remembers to make conversations more personal. You decide what stays.",
    )
    val vaya_memory_empty get() = tr("vaya_memory_empty", "Vaya doesn't remember anything yet.")
    val vaya_memory_failed get() = tr("vaya_memory_failed", "Couldn't load Vaya's memory.")
    val vaya_memory_unavailable get() = tr("vaya_memory_unavailable", "Vaya memory isn't available in this version yet.")
    val vaya_memory_updated get() = tr("vaya_memory_updated", "Memory updated")
    val vaya_memory_cleared get() = tr("vaya_memory_cleared", "Vaya's memory was cleared")
    val vaya_delete_memory get() = tr("vaya_delete_memory", "Delete Vaya memory")
    val vaya_delete_memory_confirm get() = tr(
        "vaya_delete_memory_confirm",
        "Forget everything Vaya remembers about you? This can't be undone.",
    )
    val vaya_forget_everything get() = tr("vaya_forget_everything", "Forget everything")
    val vaya_remember_this get() = tr("vaya_remember_this", "Remember this")
    val vaya_forget_this get() = tr("vaya_forget_this", "Forget this")
    val vaya_remembered get() = tr("vaya_remembered", "Vaya will remember this")
    val vaya_forgotten get() = tr("vaya_forgotten", "Forgotten")
    val vaya_allowance_remaining get() = tr("vaya_allowance_remaining", "{count} free messages left")
    val vaya_allowance_exhausted get() = tr("vaya_allowance_exhausted", "You've used your 10 free messages")
    val vaya_paid_body get() = tr("vaya_paid_body", "Keep talking with a Day Pass or a subscription.")
    val vaya_day_pass get() = tr("vaya_day_pass", "24-hour Day Pass")
    val vaya_subscription get() = tr("vaya_subscription", "Subscription")
    val vaya_price_unavailable get() = tr("vaya_price_unavailable", "Price not available yet")
    val vaya_paid_active get() = tr("vaya_paid_active", "Access unlocked")
    val vaya_paid_unavailable get() = tr("vaya_paid_unavailable", "Paid access isn't available in this version yet.")

    // Live call transcription
    val transcript_start get() = tr("transcript_start", "Turn on transcript")
    val transcript_stop get() = tr("transcript_stop", "Stop transcript")
    val transcript_asked_by_me get() = tr(
        "transcript_asked_by_me",
        "Waiting for the other person to agree to the transcript…",
    )
    val transcript_asked_by_peer get() = tr(
        "transcript_asked_by_peer",
        "The other person wants to turn on a transcript of this call.",
    )
    /**
     * Three literals make up one fallback, and the trailing space in each of the first two keeps
     * the sentences apart.
     */
    val transcript_consent_note get() = tr(
        "transcript_consent_note",
        "If you agree, your own voice is sent to DaldaTo's speech service to be " +
            "written as text. It is not stored there. The transcript stays on your " +
            "devices unless you save it.",
    )
    val transcript_agree get() = tr("transcript_agree", "Agree")
    val transcript_decline get() = tr("transcript_decline", "Not now")
    val transcript_unavailable_now get() = tr(
        "transcript_unavailable_now",
        "Transcription isn't available right now.",
    )
    val transcript_save_to_me get() = tr("transcript_save_to_me", "Save transcript to Me")
    val transcript_saved_to_me get() = tr("transcript_saved_to_me", "Transcript saved to Me.")
    val transcript_live_note get() = tr(
        "transcript_live_note",
        "Transcript is on. Each person's own voice is transcribed on their side.",
    )
    /**
     * {name} is embedded after fixed words, and a translation may reorder them.
     */
    val transcript_header get() = tr("transcript_header", "Call transcript with {name}")
    val transcript_not_saved get() = tr(
        "transcript_not_saved",
        "Not saved. It is removed when you close this screen.",
    )

    // Screens: chats, contacts, calls, groups, backup, settings and Vaya
    val account_status get() = tr("account_status", "Account status")
    val add_by_identifier_hint get() = tr("add_by_identifier_hint", "Mobile number or email")
    val add_contact_working get() = tr("add_contact_working", "Looking up…")
    val arch_hide get() = tr("arch_hide", "Hide archived chats")
    val arch_show_prefix get() = tr("arch_show_prefix", "Archived chats")
    val arch_title get() = tr("arch_title", "Archived")
    val b2b_auto_connected get() = tr("b2b_auto_connected", "Connected automatically")
    val b2b_pending_approval get() = tr("b2b_pending_approval", "Waiting for approval")
    val backup_backup_now get() = tr("backup_backup_now", "Back up now")
    val backup_code_confirm_prompt get() = tr("backup_code_confirm_prompt", "Recovery code")
    val backup_code_done get() = tr("backup_code_done", "I saved it")
    val backup_create get() = tr("backup_create", "Create backup")
    val backup_replace get() = tr("backup_replace", "Replace backup")
    val backup_restore get() = tr("backup_restore", "Restore backup")
    val backup_saved get() = tr("backup_saved", "Backup saved.")
    val backup_saved_relinked get() = tr("backup_saved_relinked", "Backup saved with a new recovery code.")
    val blocked get() = tr("blocked", "Blocked")
    val call_direction get() = tr("call_direction", "Direction")
    val call_mobile get() = tr("call_mobile", "Mobile call")
    val call_mode get() = tr("call_mode", "Call type")
    val call_mode_audio get() = tr("call_mode_audio", "Voice call over the internet")
    val call_mode_hint_mobile get() = tr("call_mode_hint_mobile", "Uses your phone's calling plan")
    val call_mode_hint_video get() = tr("call_mode_hint_video", "Video call over the internet")
    val call_network_description get() = tr("call_network_description", "Use less data during calls.")
    val call_saatva_audio get() = tr("call_saatva_audio", "DaldaTo voice call")
    val call_saatva_video get() = tr("call_saatva_video", "DaldaTo video call")
    val call_started get() = tr("call_started", "Started")
    val communities_title get() = tr("communities_title", "Communities")
    val contact_discovery_note get() = tr(
        "contact_discovery_note",
        "See which of your phone contacts are on DaldaTo.",
    )
    /**
     * The digit count is fixed prose here, like the other code hints that do not take {n}.
     */
    val device_link_code get() = tr("device_link_code", "6-digit code")
    val device_link_confirm get() = tr("device_link_confirm", "Link")
    val device_link_invite get() = tr("device_link_invite", "Invite")
    val discoverability get() = tr("discoverability", "Discoverability")
    val group_admin get() = tr("group_admin", "Make admin")
    val group_name get() = tr("group_name", "Group name")
    val group_photo get() = tr("group_photo", "Group photo")
    val group_remove_title get() = tr("group_remove_title", "Remove from group")
    val group_title get() = tr("group_title", "Group name")
    val incoming get() = tr("incoming", "Incoming")
    val last_seen_contacts get() = tr("last_seen_contacts", "My contacts")
    val last_seen_everyone get() = tr("last_seen_everyone", "Everyone")
    val last_seen_nobody get() = tr("last_seen_nobody", "Nobody")
    val latest_backup get() = tr("latest_backup", "Latest backup")
    val missed_calls get() = tr("missed_calls", "Missed")
    val mobile_confirm_continue get() = tr("mobile_confirm_continue", "Continue")
    val mobile_confirm_number_label get() = tr("mobile_confirm_number_label", "Mobile number")
    val no_resources_available get() = tr("no_resources_available", "Nothing here yet.")
    val not_on_daldato get() = tr("not_on_daldato", "Not on DaldaTo")
    val outgoing get() = tr("outgoing", "Outgoing")
    /**
     * phoneNumbers, reportUser and sendMessage use camelCase keys that match their property names
     * exactly. Lookups use these strings as written and do not use snake_case forms.
     */
    val phoneNumbers get() = tr("phoneNumbers", "Phone numbers")
    val reportUser get() = tr("reportUser", "Report user")
    val search_people get() = tr("search_people", "Search people")
    val sendMessage get() = tr("sendMessage", "Send a message to start chatting.")
    val send_invite get() = tr("send_invite", "Invite")
    val settings_accessibility_reduce_motion get() = tr("settings_accessibility_reduce_motion", "Reduce motion")
    val settings_accessibility_reduce_motion_off get() = tr("settings_accessibility_reduce_motion_off", "Animations play as usual")
    val settings_accessibility_reduce_motion_on get() = tr("settings_accessibility_reduce_motion_on", "Animations and transitions are minimised")
    val source get() = tr("source", "Source")
    val sync_contacts get() = tr("sync_contacts", "Sync contacts")
    val unverified get() = tr("unverified", "Not verified")
    /**
     * vaya_delete_conversation falls back to the same "Delete conversation" under a different key.
     */
    val vaya_menu_delete_all get() = tr("vaya_menu_delete_all", "Delete conversation")
    val vaya_menu_memory get() = tr("vaya_menu_memory", "Memory")
    val vaya_menu_personalize get() = tr("vaya_menu_personalize", "Personalize")
    val vaya_menu_temporary_off get() = tr("vaya_menu_temporary_off", "Turn off Temporary Chat")
    val vaya_menu_temporary_on get() = tr("vaya_menu_temporary_on", "Turn on Temporary Chat")

    // Vaya reply failures
    val vaya_reply_unavailable get() = tr(
        "vaya_reply_unavailable",
        "Vaya isn't available right now. Please try again later.",
    )
    val vaya_reply_failed get() = tr("vaya_reply_failed", "Vaya couldn't reply this time. Please try again.")
    val vaya_reply_busy get() = tr(
        "vaya_reply_busy",
        "Vaya is busy right now. Please try again in a minute.",
    )
    val vaya_reply_declined get() = tr(
        "vaya_reply_declined",
        "Vaya can't respond to that message. Try saying it another way.",
    )

    // Group info page
    val section_members get() = tr("section_members", "People")
    val group_admin_badge get() = tr("group_admin_badge", "Admin")
    val group_member_badge get() = tr("group_member_badge", "Member")
    /**
     * The caller fills {position}: 3 gives "Member 3".
     */
    val group_member_position get() = tr("group_member_position", "Member {position}")
    /**
     * {n} follows a literal plus sign, so the text is "+{n} more" until the token is replaced.
     */
    val group_member_overflow get() = tr("group_member_overflow", "+{n} more")
    val group_authors get() = tr("group_authors", "Who can post")
    val poll_interactions_unavailable get() = tr("poll_interactions_unavailable", "Voting isn't available in this version yet.")
    val rsvp get() = tr("rsvp", "RSVP")
    val media_and_docs get() = tr("media_and_docs", "Media and documents")
    val channel_read_only_note get() = tr("channel_read_only_note", "Only admins can post here.")
    val leave_group_creator get() = tr("leave_group_creator", "You created this group. Make another member an admin before leaving.")

    // Looks the key up in the current language, falling back to English
    private fun tr(key: String, english: String): String {
        // The language is read once into a local, so this call's lookup uses a single language
        // value.
        val lang = LanguageController.current
        // StringTables.lookup returns null when it has no entry for this language and key, and the
        // Elvis operator then returns the English literal passed in. Any non-null result is
        // returned unchanged, with no check against the English text or its tokens.
        return StringTables.lookup(lang, key) ?: english
    }
}
