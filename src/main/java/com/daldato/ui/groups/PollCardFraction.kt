/*
 * Wraps a fixed fraction as a lambda that always returns it.
 */
package com.daldato.ui.groups

private class PollCardFraction(
    private val fraction: Float,
) : () -> Float {
    override fun invoke(): Float = fraction
}
