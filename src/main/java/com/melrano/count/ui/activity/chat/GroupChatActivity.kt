package com.melrano.count.ui.activity.chat

import androidx.appcompat.app.AppCompatActivity

/** The chat of a created scene (extra roomId); the scene-chat issue completes it. */
class GroupChatActivity : AppCompatActivity()
