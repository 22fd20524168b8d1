/*
 * A user callback that does nothing: invoking it ignores the id.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal object IgnoreUser : (UserId) -> Unit {
    override fun invoke(userId: UserId) = Unit
}
