package com.melrano.count.data.api

/** Body of the V5 outfit unlock request. */
class V5DressChangeUnlockRequest
