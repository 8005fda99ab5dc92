package com.melrano.count.ui.activity.chat

/** The chat room of a story (extra roomId), with the roles chosen for its parts. */
class PlotChatActivity : GroupChatActivity() {
    override val story = true
}
