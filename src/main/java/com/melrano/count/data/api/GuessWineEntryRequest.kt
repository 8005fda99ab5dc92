package com.melrano.count.data.api

/** Body of the guess-wine game entry request. */
class GuessWineEntryRequest
