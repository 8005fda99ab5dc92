package com.melrano.count.data.model.remote.role

/** Detail of a role. */
class CharacterDetailData
