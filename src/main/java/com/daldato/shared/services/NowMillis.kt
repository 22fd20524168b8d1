/*
 * Gives wall-clock epoch milliseconds as a function that reads the clock anew on each call.
 */
package com.daldato.shared.services

private val NowMillis: () -> Long = { System.currentTimeMillis() }
