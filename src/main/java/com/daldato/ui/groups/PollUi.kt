/*
 * Holds a poll's question, its options and the overall vote total.
 */
package com.daldato.ui.groups

data class PollUi(
    val question: String,
    val options: List<PollOptionUi>,
    val totalVotes: Int,
)
