/*
 * Supplies a contact details route callback that ignores the given ContactId.
 */
package com.daldato.ui.screens

import com.daldato.shared.domain.ContactId

internal inline fun contactDetailsRouteCallback(): (ContactId) -> Unit = {}
