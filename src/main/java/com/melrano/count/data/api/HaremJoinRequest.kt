package com.melrano.count.data.api

/** Body that adds a role to the harem. */
class HaremJoinRequest
