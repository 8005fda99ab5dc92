package com.melrano.count.data.model.remote.harem

/** Guess-wine game entry state. */
class GuessWineEntryData
