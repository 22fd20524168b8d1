/*
 * Returns null as the key for every item, whatever it is.
 */
package com.daldato.ui.calling

private object TranscriptListNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
