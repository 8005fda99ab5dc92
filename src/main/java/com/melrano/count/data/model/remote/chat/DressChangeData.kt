package com.melrano.count.data.model.remote.chat

/** Outfit state of a role. */
class DressChangeData
