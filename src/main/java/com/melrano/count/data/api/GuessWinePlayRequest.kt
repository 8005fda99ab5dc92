package com.melrano.count.data.api

/** Body of a guess-wine move. */
class GuessWinePlayRequest
