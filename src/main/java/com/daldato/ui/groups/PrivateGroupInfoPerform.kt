/*
 * Callable object whose invocation does nothing and returns Unit.
 */
package com.daldato.ui.groups

internal object PrivateGroupInfoPerform : () -> Unit {
  override fun invoke(): (Unit) {
    return
  }
}
