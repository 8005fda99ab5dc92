package com.melrano.count.data.api

/** Request body of ChatApiService; its screen's issue adds the fields. */
class PersonaMaskSaveRequest
