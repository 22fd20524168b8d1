/*
 * Builds the group-creation screen as lazy-column content: a fixed order of single items, then one
 * row per quick-select person, then an error item and a final item. The constructor holds shared
 * mutable states (name, photo, busy, error) so that several items read and write the same values.
 * Only the last item gets the client, scope and onCreated callback.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope

/** The creation surface, laid out as lazy items. */
private class PrivateGroupCreationLazyContent(
    private val platform: GroupPlatformFiles,
    private val name: MutableState<String>,
    private val photo: MutableState<GroupPickedFile?>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val users: Set<UserId>,
    private val people: MutableState<List<GroupPerson>>,
    private val valid: Boolean,
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient,
    private val onCreated: (GroupCreationOutcome) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            PrivateGroupCreationItem1(platform, name, photo, busy, error)
        }
        lazyColumn.item {
            PrivateGroupCreationItem2(name, busy)
        }
        lazyColumn.item { PrivateGroupCreationItem3(users) }
        // This is recomputed on each invocation and keeps only people whose user is in users; for
        // example, five people with two of their ids in users give two rows.
        val quickSelectPeople = privateGroupCreationPeople(people).filter { it.user in users }
        lazyColumn.items(
            count = quickSelectPeople.size,
            key = { index -> PrivateGroupCreationKey5(quickSelectPeople[index]) },
        ) { index ->
            PrivateGroupCreationItem4(quickSelectPeople[index])
        }
        lazyColumn.item {
            PrivateGroupCreationItem7(error)
        }
        lazyColumn.item {
            PrivateGroupCreationItem8(valid, busy, scope, error, client, users, onCreated, name, photo)
        }
    }
}
