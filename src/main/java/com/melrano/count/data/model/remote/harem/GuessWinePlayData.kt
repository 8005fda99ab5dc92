package com.melrano.count.data.model.remote.harem

/** Outcome of a guess-wine move. */
class GuessWinePlayData
