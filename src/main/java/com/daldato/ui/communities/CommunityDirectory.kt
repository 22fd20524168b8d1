package com.daldato.ui.communities

/** Read-side of the directory: the communities the user belongs to. */
interface CommunityDirectory {
    /** Communities the user belongs to. */
    suspend fun myCommunities(): Result<List<CommunityUi>>
}
