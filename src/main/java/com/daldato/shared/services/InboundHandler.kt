package com.daldato.shared.services

private class InboundHandler(
    private val owner: AppCallService,
) : (String, String) -> Unit {
    override fun invoke(type: String, payload: String) {
        // Only enqueues type and payload unchanged; nothing is parsed or checked here.
        owner.commands.add(AppCallService.Command.Inbound(type, payload))
    }
}
