/*
 * Derives a call-log item's key from the wrapped value of its call id.
 */
package com.daldato.ui.calls

import com.daldato.ui.viewmodel.CallLogItemUi

internal fun CallLogItemKey(item: CallLogItemUi): Any = item.callId.value
