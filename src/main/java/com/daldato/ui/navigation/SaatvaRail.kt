/*
 * Draws a Material 3 navigation rail with one item per destination. The caller owns both the
 * selected route and the expanded flag, and it gets taps back as a route string or a toggle
 * request.
 */
package com.daldato.ui.navigation

import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon

/**
 * The side rail of the wider layouts. Expanded, every destination shows its label; collapsed, only
 * the selected one does. The header button toggles between the two.
 */
@Composable
internal fun SaatvaRail(
    destinations: List<RailDestination>,
    selectedRoute: String,
    onSelectDestination: (String) -> Unit,
    expanded: Boolean,
    onToggleExpand: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is remembered here, so the rail changes only when the caller passes a new
    // selectedRoute or expanded value.
    NavigationRail(
        modifier = modifier,
        header = {
            IconButton(onClick = onToggleExpand) {
                // While expanded the header shows Back, and while collapsed it shows ChevronEnd.
                // The icon has no content description.
                SaatvaIcon(if (expanded) AppIcon.Back else AppIcon.ChevronEnd, contentDescription = null)
            }
        },
    ) {
        // An item is selected when its route equals selectedRoute exactly, and if no route matches
        // then no item is selected. A tap passes back the route string, not the destination.
        destinations.forEach { destination ->
            NavigationRailItem(
                selected = destination.route == selectedRoute,
                onClick = { onSelectDestination(destination.route) },
                icon = { NavItemIcon(route = destination.route, unread = destination.badgeCount) },
                label = { Text(destination.label) },
                alwaysShowLabel = expanded,
            )
        }
    }
}
