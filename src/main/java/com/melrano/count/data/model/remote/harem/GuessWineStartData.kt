package com.melrano.count.data.model.remote.harem

/** A started guess-wine game. */
class GuessWineStartData
