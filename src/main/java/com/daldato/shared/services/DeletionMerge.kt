package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

import kotlin.Unit

internal class DeletionMerge(
    val record: MessageDeletion,
) : (LocalServiceState) -> Unit {
    /**
     * Same merge that DeletionCommit applies.
     */
    override fun invoke(it: LocalServiceState) = mergeDeletion(it, record)
}
