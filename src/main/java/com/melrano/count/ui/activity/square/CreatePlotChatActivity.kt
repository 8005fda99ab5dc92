package com.melrano.count.ui.activity.square

import androidx.appcompat.app.AppCompatActivity

/** Enters a story (extra storyId); the scene-chat issue completes it. */
class CreatePlotChatActivity : AppCompatActivity()
