package com.melrano.count.ad

/** Where in the app an ad is shown; [value] is the triggerPoint sent to the backend. */
enum class AdTrigger(val value: String) {
    AI_AGAIN_LOOK("ai_again_look"),
    AI_AGAIN_UNLOCK("ai_again_unlock"),
    AI_ALL_ADD_HAREM_UNLOCK("ai_all_add_harem_unlock"),
    AI_ALL_ADD_PALACE_UNLOCK("ai_all_add_palace_unlock"),
    AI_ALL_FIRST_UNLOCK("ai_all_first_unlock"),
    AI_CHAT_RECORD_INTIMACY_UP("ai_chat_record_intimacy_up"),
    AI_CHAT_RECORD_TIMER_DIALOG("ai_chat_record_timer_dialog"),
    AI_CHAT_RECORD_TIMER_REWARD_DIALOG("ai_chat_record_timer_reward_dialog"),
    AI_CREATE_SCENE_UNLOCK("ai_create_scene_unlock"),
    AI_DIALOG_CLOSE_SHOW_INTERS("ai_dialog_close_show_inters"),
    AI_FIRST_REWARDED("ai_first_rewarded"),
    AI_FRIEND_UNLOCK("ai_friend_unlock"),
    AI_GROUND_RETURN_SHOW_INTERS("ai_ground_return_show_inters"),
    AI_HAREM_GAME_UNLOCK("ai_harem_game_unlock"),
    AI_INTIMACY_EXPLAIN("ai_intimacy_explain"),
    AI_INTIMACY_UP_DIALOG_NATIVE("ai_intimacy_up_dialog_native"),
    AI_LOOK_ADS_UNLOCK_BG_PERSONA("ai_look_ads_unlock_bg_persona"),
    AI_LOOK_ADS_UNLOCK_ROLE_RELATION("ai_look_ads_unlock_role_relation"),
    AI_MAIN_CHAT_LOVE_RECORD_UNLOCK("ai_main_chat_love_record_unlock"),
    AI_RANKING_FIRST_UNLOCK("ai_ranking_first_unlock"),
    AI_RANK_INTIMACY_UP("ai_rank_intimacy_up"),
    AI_ROLE_CENTER_UP_INTIMACY("ai_role_center_up_intimacy"),
    AI_SCENE_PEOPLE_UNLOCK("ai_scene_people_unlock"),
    AI_SLEEP_UNLOCK("ai_sleep_unlock"),
    AI_SQUARE_ADD_HAREM_UNLOCK("ai_square_add_harem_unlock"),
    AI_SQUARE_CREATE_ROLE_UNLOCK("ai_square_create_role_unlock"),
    AI_TASK_REWARD("ai_task_reward"),
    AI_TIMER_DIALOG_NATIVE("ai_timer_dialog_native"),
    AI_TIP_DIALOG_BOTTOM("ai_tip_dialog_bottom")
}
