package com.melrano.count.data.api

/** Body submitting the new-user hobby choices. */
class GuideSubmitRequest
