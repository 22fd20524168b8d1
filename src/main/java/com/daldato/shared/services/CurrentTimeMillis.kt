/*
 * Supplies wall-clock time in epoch milliseconds by calling System.currentTimeMillis on each
 * invocation.
 */
package com.daldato.shared.services

internal object CurrentTimeMillis : () -> Long by { System.currentTimeMillis() }
