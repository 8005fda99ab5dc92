package com.melrano.count.data.api

/** Body of the V5 outfit save request. */
class V5DressChangeSaveRequest
