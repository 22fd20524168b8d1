/*
 * Maps a group person to the value of its user field.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.GroupPerson

internal object PersonUserSelector : (GroupPerson) -> Any? {
    override fun invoke(value: GroupPerson): Any? = value.user.value
}
