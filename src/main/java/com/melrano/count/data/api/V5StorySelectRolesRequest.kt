package com.melrano.count.data.api

/** Body of the V5 story role selection request. */
class V5StorySelectRolesRequest
