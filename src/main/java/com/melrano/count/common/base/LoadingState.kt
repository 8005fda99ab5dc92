/*
 * The phases of a request in BaseViewModel.launchRequest.
 */
package com.melrano.count.common.base

enum class LoadingState { Loading, Success, Error }
