package com.melrano.count.data.model.remote.vest

/** The home gate: [needForceGuide] true sends the user to the force-pay guide first. */
data class VestHomeGateData(val needForceGuide: Boolean? = null)
