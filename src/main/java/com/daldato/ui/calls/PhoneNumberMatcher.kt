package com.daldato.ui.calls

/**
 * Answers which [CallTarget] a phone number reaches, or null when it
 * matches none.
 */
interface PhoneNumberMatcher {
    /**
     * Null means the number matches nothing, so callers must handle it.
     */
    fun match(number: String): CallTarget?
}
