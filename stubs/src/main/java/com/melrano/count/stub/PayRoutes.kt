// Part of the stand-in backend (StubBackend): coin and member packages, pay methods, orders and
// the coin flow. Billing is not rebuilt: an order stays unpaid unless a test sets it paid.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date

/** Packages and pay methods come from stub-seed/pay.json; orders and the ledger are the users'. */
internal class PayRoutes(private val backend: StubBackend) : Routes {

    private val pay = seedFile("pay")

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = with(backend) {
        when (path) {
            "v5/coin/packages" -> ok(pay["coinPackages"])
            "v5/coin/buy-gift/qualification" -> ok(JsonObject().apply {
                addProperty("qualified", user.orders.none { it.paid && it.kind == COIN })
                add("giftCoin", pay["buyGiftCoin"])
            })
            "user/coinBalance" -> ok(JsonObject().apply { addProperty("totalCoin", user.coins) })
            "v5/coin/flow/page" -> {
                val size = body["pageSize"]?.asInt ?: 20
                val page = user.ledger.reversed().drop(((body["pageNum"]?.asInt ?: 1) - 1) * size).take(size)
                ok(JsonObject().apply { add("records", JsonArray().apply { page.forEach { add(it.json()) } }) })
            }
            "content/member/member-package/list" -> {
                val code = request.requestUrl?.queryParameter("packageCode")
                ok(JsonArray().apply { packages(MEMBER).filter { code == null || it.str("packageCode") == code }.forEach { add(it) } })
            }
            "content/member/getPaymentMethodV3" -> ok(pay["payMethods"])
            "content/member/gift-new-user/purchase-status" -> {
                val id = request.requestUrl?.queryParameter("memberPackageId")?.toLongOrNull()
                ok(JsonObject().apply { addProperty("purchased", user.orders.any { it.paid && it.kind == MEMBER && it.packageId == id }) })
            }
            "content/member/subscribe" -> {
                val p = packages(MEMBER).firstOrNull { it.str("id") == body.str("memberPackageId") }
                    ?: return fail(404, "package not found")
                ok(JsonObject().apply {
                    add("priceId", p["id"])
                    add("price", p["price"])
                    add("title", p["packageName"])
                })
            }
            "content/member/initiationOfPaymentsV3" -> {
                val kind = body.str("purchaseSource")
                val p = packages(kind).firstOrNull { it.str("id") == body.str("priceId") }
                    ?: return fail(404, "price not found")
                if (pay["payMethods"].asJsonArray.none { it.asJsonObject.str("payPlatform") == body.str("payChannel") }) {
                    return fail(400, "unknown pay channel")
                }
                val title = p.str("packageName") ?: "${p.str("coin")}心动币"
                val order = StubBackend.Order("ord-${user.id}-${user.orders.size + 1}", kind!!, p["id"].asLong, p.str("price")!!, title)
                user.orders += order
                ok(JsonObject().apply { addProperty("orderNo", order.id) })
            }
            "content/member/queryPaymentResult" -> {
                val order = user.orders.firstOrNull { it.id == body.str("orderNo") } ?: return fail(404, "order not found")
                ok(if (order.paid) "PAID" else "UNPAID")
            }
            else -> null
        }
    }

    /** The seeded packages of a purchase source: coins for [COIN], members for [MEMBER]. */
    private fun packages(kind: String?) = when (kind) {
        COIN -> pay["coinPackages"].asJsonArray.map { it.asJsonObject }
        MEMBER -> pay["memberPackages"].asJsonArray.map { it.asJsonObject }
        else -> emptyList()
    }

    private fun StubBackend.CoinFlow.json() = JsonObject().apply {
        addProperty("flowId", id)
        addProperty("sceneDesc", reason)
        addProperty("bizTypeDesc", if (amount < 0) "支出" else "收入")
        addProperty("createTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(time)))
        addProperty("changeAmount", amount)
        addProperty("coinType", 1)
    }

    companion object {
        const val COIN = "V5_COIN"
        const val MEMBER = "V5_MEMBER"
    }
}
