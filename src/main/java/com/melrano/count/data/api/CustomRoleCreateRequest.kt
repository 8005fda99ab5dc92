package com.melrano.count.data.api

/** Body that creates a custom role. */
class CustomRoleCreateRequest
