package com.melrano.count.data.api

/** Body of the outfit, moments and intimacy-boost unlock requests. */
class DressChangeUnlockRequest
