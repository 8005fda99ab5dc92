package com.melrano.count.data.model.remote.square

import java.io.Serializable

/** A multi-role scene; passed between screens as an Intent extra. */
data class MultiSceneData(
    val id: Int = 0,
    val sceneType: String? = null,
    val chats: List<Chat>? = null,
) : Serializable {
    data class Chat(val aiId: Int? = null) : Serializable
}
