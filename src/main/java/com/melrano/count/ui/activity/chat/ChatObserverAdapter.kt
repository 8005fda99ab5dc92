/*
 * Forwards each onChanged value to the wrapped function and bases equality and hashing on that
 * function.
 */
package com.melrano.count.ui.activity.chat

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function so it can be used as a LiveData Observer.
class ChatObserverAdapter(private val function: (t:Any?) -> Unit): Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            // Two adapters are equal when they wrap the same function, so a new adapter around it
            // matches one already registered.
            return functionDelegate  == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
    override fun getFunctionDelegate(): Function<*> = function
}
