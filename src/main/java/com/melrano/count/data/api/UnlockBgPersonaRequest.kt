package com.melrano.count.data.api

/** Body of the multi-scene enter unlock request. */
class UnlockBgPersonaRequest
