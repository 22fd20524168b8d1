/*
 * Accepts every user id: invoking it returns true for any input.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal object AlwaysAcceptUser : (UserId) -> Boolean {
    override fun invoke(userId: UserId): Boolean = true
}
