/*
 * Wraps a (T) -> Unit lambda as an androidx Observer and hands each value to it; equality follows
 * the wrapped lambda.
 */
package com.melrano.count.ui.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

//Observer 适配器
internal class ChatObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    /**
     * equals and hashCode both read this, so they stay consistent.
     */
    override fun getFunctionDelegate(): Function<*> = function

    //重写equals和hashCode，按函数委托比较
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()

    //重写onChanged，分发事件
    override fun onChanged(value: T) {
        function(value)
    }
}
