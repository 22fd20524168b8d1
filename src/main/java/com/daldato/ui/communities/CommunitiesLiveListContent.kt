/*
 * Fills a lazy list with one chip per choice and runs the picker action for the chip that is
 * tapped. The shared picking state holds the first value of the choice in flight, and the chip
 * whose first value matches it shows busy. The onBusy and onNotice callbacks write into the shared
 * busy and notice states.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import kotlinx.coroutines.CoroutineScope

/** Picker list content: one row per choice in [list], keyed by the pair's first value. */
internal class CommunitiesLiveListContent(
    private val list: List<Pair<String, String>>,
    private val pickingDelegate: MutableState<String?>,
    private val mode: String,
    private val client: CommunityClient,
    private val target: CommunityRecord,
    private val publicGroupDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val noticeDelegate: MutableState<String?>,
) : (LazyListScope) -> Unit {

    val picking by pickingDelegate

    override fun invoke(listScope: LazyListScope) {
        // First values serve as keys, so they must be unique within list, because Compose rejects
        // duplicate keys.
        listScope.items(
            list,
            key = { it.first },
        ) { choice ->
            PickerMemberChip(
                chip = choice.second,
                busy = picking == choice.first,
            ) {
                // This is set before pickerAction so the tapped chip turns busy at once, and
                // nothing here clears it afterward.
                pickingDelegate.value = choice.first
                // The public-group flag is read at tap time.
                pickerAction(
                    client, target, mode,
                    value = choice.first,
                    name = choice.second,
                    isPublicGroup = publicGroupDelegate.value,
                    onBusy = { busyDelegate.value = it },
                    onNotice = { noticeDelegate.value = it },
                    scope = scope,
                )
            }
        }
    }
}
