package com.daldato.shared.services

private class ReactionsToMessage(
    private val message: GroupMessage,
) : (LocalServiceState) -> List<GroupMessage> {
    override fun invoke(it: LocalServiceState) =
        it.groupMessages.values.filter {
            // Group must match too, so an equal replyTo in another group is ignored.
            it.kind == GroupContentKind.REACTION && it.replyTo == message.id && it.group == message.group
        }
}
