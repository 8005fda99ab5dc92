package com.melrano.count.data.api

/** Body that saves a role's lover identity. */
class IdentitySaveRequest
