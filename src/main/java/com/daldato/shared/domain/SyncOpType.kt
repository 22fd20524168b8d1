/*
 * Lists the kinds of change a sync operation can carry.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class SyncOpType {
    /**
     * Serialized by name, so renaming a constant changes its encoded form.
     */
    INSERT, DELETE, EDIT, READ_RECEIPT, PIN, ARCHIVE, DRAFT
}
