/*
 * Keys a join request by its group string followed directly by its user's value.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunityJoinRequest

internal object JoinRequestKey : (CommunityJoinRequest) -> String {
    override operator fun invoke(request: CommunityJoinRequest): String = request.group + request.user.value
}
