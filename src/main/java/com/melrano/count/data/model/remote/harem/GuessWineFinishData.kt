package com.melrano.count.data.model.remote.harem

/** Settlement of a guess-wine game. */
class GuessWineFinishData
