package com.melrano.count.data.api

/** Body that starts a guess-wine game. */
class GuessWineStartRequest
