package com.daldato.shared.services

import com.daldato.shared.domain.SelfMessage

/**
 * An id seen before must match the stored message exactly; unseen ids pass.
 */
private fun validateSelf(value: SelfMessage): LocalServiceState.() -> Unit = {
    selfMessages[value.id]?.let { require(it == value) }
}
