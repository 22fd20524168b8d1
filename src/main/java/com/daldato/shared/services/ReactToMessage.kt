package com.daldato.shared.services

internal suspend fun GroupMessagingService.reactToMessage(
    reaction: String,
    id: String,
) {
    // Reaction must be 1 to 16 UTF-16 characters, so empty is rejected.
    require(reaction.length in 1..<17)
    val target = read(id).getOrThrow()
    send(
        target.group,
        reaction,
        replyTo = id,
        kind = GroupContentKind.REACTION,
    ).getOrThrow()
}
