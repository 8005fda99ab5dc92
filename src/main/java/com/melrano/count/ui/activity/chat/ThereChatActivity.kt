package com.melrano.count.ui.activity.chat

import androidx.appcompat.app.AppCompatActivity

/** The chat of a three-role scene (extra SceneData); the scene-chat issue completes it. */
class ThereChatActivity : AppCompatActivity()
