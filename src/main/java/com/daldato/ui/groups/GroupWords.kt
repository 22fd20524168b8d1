/*
 * Supplies the private-group UI texts. Each text is read from the string table for the current
 * language under a key with the "private_group_" prefix, and the built-in English wording is used
 * when the table has no entry.
 */
package com.daldato.ui.groups

import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.StringTables

/** String table lookup with English fallback for private-group UI. */
object GroupWords {
    /**
     * Adds the prefix here, so callers pass only the short key; a null lookup result selects the
     * english argument.
     */
    fun text(key: String, english: String): String =
        LanguageController.current
            .let { StringTables.lookup(it, "private_group_$key") }
            ?: english
    /**
     * These are getters, not stored values, so each read reflects the language that is current at
     * that moment.
     */
    val failed get() = text("failed", "This change could not be completed. Check your connection and try again.")
    val details get() = text("details", "Group details")
    val name get() = text("name", "Group name")
    val create get() = text("create", "Create group")
    val optionalPhoto get() = text("optional_photo", "Add group photo (optional)")
    val editName get() = text("edit_name", "Edit group name")
    val editPhoto get() = text("edit_photo", "Edit group photo")
    val remove get() = text("remove", "Remove from group")
    val promote get() = text("promote", "Make admin")
    val demote get() = text("demote", "Dismiss admin")
    val admin get() = text("admin", "Admin")
    val unavailable get() = text("unavailable", "Private groups are unavailable. Connect and try again.")
    val noPeople get() = text("no_people", "No available contacts. Add a contact to start a private group.")
    val photoFailed get() = text("photo_failed", "Group created. The photo could not be saved; you can add it in Group Info.")
    val chooseAdmin get() = text("choose_admin", "Make another member an admin before leaving this group.")
    val openFile get() = text("open_file", "Save attachment")
}
