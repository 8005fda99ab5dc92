package com.melrano.count.data.api

/** Body of the V5 custom role creation request. */
class CustomRoleCreateV5Request
