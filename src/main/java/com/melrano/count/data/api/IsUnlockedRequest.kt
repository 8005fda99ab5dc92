package com.melrano.count.data.api

/** Body asking whether an ad unlock is in place. */
class IsUnlockedRequest
