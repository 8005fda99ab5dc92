package com.melrano.count.data.api

/** Body of the V5 custom role update request. */
class CustomRoleUpdateRequest
