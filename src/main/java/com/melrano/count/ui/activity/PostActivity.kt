package com.melrano.count.ui.activity

import com.melrano.count.R

/** 我的帖子 */
class PostActivity : PlainPageActivity(R.string.post_title, R.string.post_content)
