/*
 * Adapts a per-member content-type function into the index-based form lazy list items expect.
 */
package com.daldato.ui.groups

import com.daldato.ui.chats.MemberUi

class GroupItemContentType(
    private val contentType: (MemberUi) -> Any?,
    private val items: List<MemberUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
