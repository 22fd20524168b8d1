/*
 * Keeps every message: invoking it returns true for any message given.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message

internal object AlwaysKeepMessage : (Message) -> Boolean {
    override fun invoke(message: Message): Boolean = true
}
