package com.melrano.count.data.api

/** Body that unlocks a harem sleep story. */
class HaremSleepUnlockRequest
