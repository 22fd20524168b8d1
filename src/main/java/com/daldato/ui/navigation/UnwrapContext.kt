package com.daldato.ui.navigation

import android.content.Context
import android.content.ContextWrapper

// Steps one level down a ContextWrapper chain; null once the chain ends.
internal object UnwrapContext : (Context) -> Context? {
    /**
     * A Context that is not a wrapper gives null at once.
     */
    override fun invoke(context: Context) = (context as? ContextWrapper)?.baseContext
}
