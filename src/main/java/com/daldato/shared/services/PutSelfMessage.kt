package com.daldato.shared.services

import com.daldato.shared.domain.SelfMessage

private class PutSelfMessage(private val message: SelfMessage) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        // New entries are refused once 10000 self messages are stored; updates still pass.
        require(s.selfMessages.size < 10000 || s.selfMessages.containsKey(message.id))
        // A repeated id overwrites in place, so this never grows size past 10000.
        s.selfMessages[message.id] = message
    }
}
