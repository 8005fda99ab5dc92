package com.melrano.count.data.api

/** Body carrying a V5 unlock operation for custom role delete or memory clear. */
class V5UnlockOperationRequest
