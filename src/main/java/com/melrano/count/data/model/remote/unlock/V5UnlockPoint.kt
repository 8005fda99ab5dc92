package com.melrano.count.data.model.remote.unlock

/** A paid entry that V5UnlockManager unlocks: [code] is the backend's business code, [title] and [desc] fill the unlock dialog. */
enum class V5UnlockPoint(val code: String, val title: String, val desc: String) {
    AI_V5_CHAT_WITH_CHARACTER("AI_V5_CHAT_WITH_CHARACTER", "解锁聊天", "解锁后即可与TA畅聊"),
    AI_V5_HAREM_ENTER_PALACE_UNLOCK("AI_V5_HAREM_ENTER_PALACE_UNLOCK", "纳入后宫", "解锁后TA将入住你的后宫"),
    AI_V5_HAREM_EXPAND_UNLOCK("AI_V5_HAREM_EXPAND_UNLOCK", "扩建宫殿", "宫殿已满，扩建后可再纳一位"),
    AI_V5_MULTI_SCENE_CREATE("AI_V5_MULTI_SCENE_CREATE", "创建场景", "解锁后即可创建多人场景"),
    AI_V5_MULTI_SCENE_ENTER("AI_V5_MULTI_SCENE_ENTER", "进入场景", "解锁后即可进入该场景"),
    HAREM_PILLOW_TALK_UNLOCK("HAREM_PILLOW_TALK_UNLOCK", "枕边话", "解锁后可听TA的枕边话"),
    HAREM_BATH_UNLOCK("HAREM_BATH_UNLOCK", "共浴", "解锁后可与TA共浴"),
    HAREM_GUESS_WINE_UNLOCK("HAREM_GUESS_WINE_UNLOCK", "猜酒", "今日免费次数已用完，解锁再玩一局"),
}
