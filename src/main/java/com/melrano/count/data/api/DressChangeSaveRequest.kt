package com.melrano.count.data.api

/** Body that saves the chosen outfit. */
class DressChangeSaveRequest
