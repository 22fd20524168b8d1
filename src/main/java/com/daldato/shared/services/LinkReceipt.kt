/*
 * Value holding a processed count and a linked flag, compared by content.
 */
package com.daldato.shared.services

data class LinkReceipt(val processed: Int, val linked: Boolean) {
    override fun toString(): String = "LinkReceipt(processed=$processed, linked=$linked)"
}
