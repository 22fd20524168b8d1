/*
 * Function object that maps each CommunitySubgroup to its group string.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup

internal object GroupSelector : (CommunitySubgroup) -> String {
    override operator fun invoke(announcement: CommunitySubgroup): String = announcement.group
}
