/*
 * Supplies a communities route callback that ignores its String argument.
 */
package com.daldato.ui.screens

internal inline fun communitiesRouteCallback(): (String) -> Unit = {}
