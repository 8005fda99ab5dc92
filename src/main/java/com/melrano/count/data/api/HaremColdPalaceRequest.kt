package com.melrano.count.data.api

/** Body that sends a role to the cold palace. */
data class HaremColdPalaceRequest(val aiId: Int)
