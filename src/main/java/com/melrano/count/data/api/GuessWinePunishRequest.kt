package com.melrano.count.data.api

/** Body of a guess-wine punishment request. */
class GuessWinePunishRequest
