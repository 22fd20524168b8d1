/*
 * Enumerates the kinds of group change; kotlinx.serialization writes each value by its constant
 * name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class GroupEventKind {
    CREATED, MEMBERS_CHANGED, ROLES_CHANGED, RENAMED, PHOTO_CHANGED, LEFT,
    MEMBER_ADDED, MEMBER_REMOVED, DEVICES_CHANGED
}
