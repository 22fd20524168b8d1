package com.daldato.shared.services

import com.daldato.shared.domain.UserId

private class CanonicalBlockUser(private val target: UserId) : (LocalServiceState) -> DeltaOperation? {
    /**
     * Current winning BLOCK_USER operation for the target, or null if none exists.
     */
    override fun invoke(it: LocalServiceState): DeltaOperation? = it.winners["${DeltaKind.BLOCK_USER}:${target.value}"]
}
