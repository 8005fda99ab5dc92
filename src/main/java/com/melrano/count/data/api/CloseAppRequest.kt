/*
 * Holds a single nullable recordsId, so an instance may carry no id.
 */
package com.melrano.count.data.api

data class CloseAppRequest(val recordsId: String?)
