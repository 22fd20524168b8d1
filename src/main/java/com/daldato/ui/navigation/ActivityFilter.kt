/*
 * Predicate that is true only for values that are an Activity.
 */
package com.daldato.ui.navigation

import android.app.Activity

object ActivityFilter : (Any?) -> Boolean {
    override fun invoke(context: Any?) = context is Activity
}
