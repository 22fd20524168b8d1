package com.daldato.ui.communities

/** A subgroup inside a community. */
data class SubgroupUi(
    val id: String,
    val name: String,
    val isPublic: Boolean,
    val joined: Boolean,
)
