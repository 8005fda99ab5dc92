package com.melrano.count.ui.activity.harem

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A role's harem and its games; the roles issue completes it. */
class HaremGameListActivity : AppCompatActivity() {

    companion object {
        fun start(ctx: Context, aiId: Int, aiName: String?, avatar: String?) {
            ctx.startActivity(
                Intent(ctx, HaremGameListActivity::class.java)
                    .putExtra("aiId", aiId).putExtra("aiName", aiName).putExtra("avatar", avatar)
            )
        }
    }
}
