/*
 * Pairs one poll option's label with its vote count.
 */
package com.daldato.ui.groups

data class PollOptionUi(val label: String, val votes: Int)
