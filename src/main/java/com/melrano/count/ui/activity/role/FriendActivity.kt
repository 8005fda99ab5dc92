package com.melrano.count.ui.activity.role

import androidx.appcompat.app.AppCompatActivity

/** The roles' moments; the messages issue completes it. */
class FriendActivity : AppCompatActivity()
