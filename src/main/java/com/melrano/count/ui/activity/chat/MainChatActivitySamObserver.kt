/*
 * Adapts a Kotlin lambda to a LiveData Observer, forwarding each onChanged value to it. By
 * implementing FunctionAdapter it compares and hashes by the wrapped function, so two wrappers
 * around the same lambda count as the same observer when looked up among registered observers.
 */
package com.melrano.count.ui.activity.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MainChatActivitySamObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    // Equal to any function-backed observer wrapping the same function
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashes the wrapped function so that wrappers that are equal by equals also share a hash
        // code.
        return getFunctionDelegate().hashCode()
    }
}
