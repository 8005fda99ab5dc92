package com.melrano.count.ui.activity

import com.melrano.count.R

/** 使用教程 */
class VideoActivity : PlainPageActivity(R.string.video_title, R.string.video_content)
