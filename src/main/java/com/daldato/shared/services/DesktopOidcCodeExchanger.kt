/*
 * Declares a suspending exchange that turns a DesktopOidcGrant into a String.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DesktopOidcGrant

interface DesktopOidcCodeExchanger {
    suspend fun exchange(grant: DesktopOidcGrant): String
}
