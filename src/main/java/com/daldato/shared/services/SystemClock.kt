/*
 * Supplies current wall-clock epoch milliseconds as a function value.
 */
package com.daldato.shared.services

private object SystemClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
