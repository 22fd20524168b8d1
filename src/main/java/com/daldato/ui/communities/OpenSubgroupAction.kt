/*
 * Callback that wraps the subgroup's group in a ConversationId and passes it to open; when open is
 * null, invoking it does nothing.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId

internal class OpenSubgroupAction(
    private val open: ((ConversationId) -> Unit)?,
    private val sub: CommunitySubgroup,
) : () -> Unit {
    override operator fun invoke() {
        open?.invoke(ConversationId(sub.group))
    }
}
