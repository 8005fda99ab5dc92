package com.melrano.count.data.api

/** Body naming a guess-wine game to finish or abandon. */
class GuessWineGameRequest
