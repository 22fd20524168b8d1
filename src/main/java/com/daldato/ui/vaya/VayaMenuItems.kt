/*
 * Builds four dropdown entries, and each one closes the menu through menuOpen before it acts. Two
 * entries open a sheet, one toggles temporary mode on the session, and one only sets the
 * delete-confirmation flag.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.ui.components.PlatformDropdownMenuItem
import com.daldato.ui.localization.Strings

@Composable
internal fun ColumnScope.VayaMenuItems(
    menuOpen: MutableState<Boolean>,
    sheet: MutableState<VayaSheet?>,
    confirmDelete: MutableState<Boolean>,
) {
    // pick returns one click handler per target sheet, so the menu closes and the sheet opens in
    // the same click.
    val pick: (VayaSheet?) -> () -> Unit = { target -> { menuOpen.value = false; sheet.value = target } }
    PlatformDropdownMenuItem({ Text(Strings.vaya_menu_personalize) }, pick(VayaSheet.PERSONALIZE))
    PlatformDropdownMenuItem(
        { Text(Strings.vaya_menu_memory) },
        pick(VayaSheet.MEMORY),
    )
    // The label shows the action a click would take, so it switches with the current temporary
    // flag.
    PlatformDropdownMenuItem(
        { Text(if (VayaSession.temporary) Strings.vaya_menu_temporary_off else Strings.vaya_menu_temporary_on) },
        {
            menuOpen.value = false
            VayaSession.temporary = !VayaSession.temporary
        },
    )
    PlatformDropdownMenuItem(
        { Text(Strings.vaya_menu_delete_all) },
        {
            menuOpen.value = false
            confirmDelete.value = true
        },
    )
}
