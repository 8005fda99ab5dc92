package com.melrano.count.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The task centre; the mine issue completes it. */
class TaskActivity : AppCompatActivity()
