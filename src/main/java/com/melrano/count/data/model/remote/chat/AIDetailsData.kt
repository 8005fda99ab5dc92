package com.melrano.count.data.model.remote.chat

/** An AI character's details. */
class AIDetailsData
