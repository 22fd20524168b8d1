/*
 * Predicate that matches challenges owned by the current session's user on the email channel. The
 * map key is ignored.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.OtpChannel

private class OptionalEmailChallengeMatch(
    private val current: DeviceSession,
) : (Map.Entry<String, AuthorityChallenge>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityChallenge>): Boolean {
        return entry.value.user == current.userId && entry.value.public.channel == OtpChannel.EMAIL
    }
}
