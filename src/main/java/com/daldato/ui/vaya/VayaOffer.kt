/*
 * Describes an offer passed to VayaService.purchase; priceText is nullable.
 */
package com.daldato.ui.vaya

data class VayaOffer(val kind: Kind, val priceText: String?) {
    enum class Kind { DAY_PASS, SUBSCRIPTION }
}
