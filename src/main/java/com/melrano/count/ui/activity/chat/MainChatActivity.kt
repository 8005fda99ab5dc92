package com.melrano.count.ui.activity.chat

import androidx.appcompat.app.AppCompatActivity

/** The chat with one role (extra aiAdConfigId); the chat-screen issue completes it. */
class MainChatActivity : AppCompatActivity()
