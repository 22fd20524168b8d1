/*
 * Orders group people by name, ignoring case by lowercasing both names before comparing.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.GroupPerson

class GroupPersonNameComparator : Comparator<GroupPerson> {
    override fun compare(a: GroupPerson, b: GroupPerson): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
