package com.melrano.count.data.model.remote.square

import java.io.Serializable

/** A multi-role scene; passed between screens as an Intent extra, with the chosen roles in [chats]. */
data class MultiSceneData(
    val id: Int = 0,
    val sceneType: String? = null,
    val sceneName: String? = null,
    val sceneDesc: String? = null,
    val cover: String? = null,
    val chats: List<Chat>? = null,
) : Serializable {
    data class Chat(val aiId: Int? = null) : Serializable
}
