package com.daldato.ui.navigation

import com.daldato.ui.icons.AppIcon

/** A top-level destination shown in the navigation rail. */
class RailDestination(
  val route: String,
  val label: String,
  val icon: AppIcon,
  val badgeCount: Int = 0,
)
