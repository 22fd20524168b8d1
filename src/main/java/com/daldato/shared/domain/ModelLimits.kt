/*
 * Holds defaulted limits on context size, timeout, output length, request counts and attempts;
 * construction throws IllegalArgumentException when any value falls outside its range.
 */
package com.daldato.shared.domain

data class ModelLimits(
    val maxContextMessages: Int = 32,
    val maxContextCharacters: Int = 12_000,
    val timeoutMillis: Long = 20_000,
    val maxOutputCharacters: Int = 16_000,
    val maxAccountRequests: Int = 1_024,
    val maxRequestAttempts: Int = 3,
    val freeVayaMessages: Int? = 10,
) {
    init {
        require(maxContextMessages in 1..200)
        require(maxContextCharacters in 1..60_000)
        require(timeoutMillis in 100..120_000)
        require(maxOutputCharacters in 1..60_000)
        require(maxAccountRequests in 10..10_000)
        require(maxRequestAttempts in 1..5)
        // Null passes unchecked; otherwise 0 or 10001 is rejected, since the allowed range is
        // 1..10000.
        require(freeVayaMessages == null || freeVayaMessages in 1..10_000)
    }
}
