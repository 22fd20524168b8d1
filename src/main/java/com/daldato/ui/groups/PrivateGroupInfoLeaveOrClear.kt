/*
 * Back or close callback that runs onLeft when its title equals the leave-group string; otherwise
 * it leaves adding mode and empties the selection, but only while adding is on.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings

internal class PrivateGroupInfoLeaveOrClear(
    private val title: String,
    private val onLeft: () -> Unit,
    private val adding: MutableState<Boolean>,
    private val selected: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // The title check comes first, so on leave the adding and selected states stay untouched.
        if (title == Strings.leave_group) {
            onLeft()
        } else if (isAdding(adding)) {
            setAdding(
                adding,
                false,
            )
            setSelected(
                selected,
                emptyList(),
            )
        }
    }
}
