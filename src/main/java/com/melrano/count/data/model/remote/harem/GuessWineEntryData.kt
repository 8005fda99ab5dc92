package com.melrano.count.data.model.remote.harem

/** Guess-wine game entry state: free games left today. */
data class GuessWineEntryData(val freeTimes: Int = 0)
