package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/** Contact record */
@Serializable
public data class Contact(
    val contactId: ContactId,
    val ownerUserId: UserId,
    val contactUserId: UserId?,
    val phoneHash: String?,
    val displayName: String,
    val avatarUri: String?,
    @Serializable(with = InstantIso8601Serializer::class)
    val addedAt: Instant,
    val source: ContactSource,
    val blocked: Boolean,
    val favorite: Boolean
)
