package com.melrano.count.ui.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The chat records target that the square's message entry opens while ChatRecordActivity.kt stays
 * out of the build; the messages issue deletes this file when it brings that one in.
 */
class ChatRecordActivity : AppCompatActivity()
