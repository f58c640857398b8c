// Stands in for the app's REST server (every path of data/network/Api.kt, under /api/, and the
// media files under /media/). It listens on 127.0.0.1, keeps its data in memory, loaded from
// seed.json (see Model.kt), and computes every reply from that state.
package com.app.client996.stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object StubServer {
    const val DEFAULT_SEED = "stubs/server/seed.json"
    private const val BAD_TOKEN = "Недопустимый токен."
    private const val NOT_FOUND = "Не найдено."
    private const val PAGE_SIZE = 8

    /** The seed file that start() and reset() load; the property client996.seed overrides the default. */
    var seedPath: String = System.getProperty("client996.seed", DEFAULT_SEED)

    /** Everything the server holds; tests read it to see what the app changed. */
    @Volatile
    var state = State()

    /** Uploaded files by their /media/ path: content type and bytes. */
    val uploads = HashMap<String, Pair<String, ByteArray>>()

    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/api/"

    private var server: HttpServer? = null
    private val lock = Any() // requests and reset() take turns; start()/stop() lock the object itself
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    @Synchronized
    fun start(port: Int = 0): Int {
        stop()
        reset()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    fun reset() = synchronized(lock) {
        state = gson.fromJson(File(seedPath).readText(), State::class.java)
        uploads.clear()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.getOrNull(0)?.toInt() ?: 8000)
        println("Stand-in REST server: $baseUrl")
        Thread.currentThread().join()
    }

    // ---- HTTP plumbing ----

    private class Part(val filename: String?, val type: String?, val data: ByteArray) {
        val text get() = String(data, Charsets.UTF_8)
    }

    private class Req(val query: Map<String, String>, val form: Map<String, String>, val parts: Map<String, Part>, val user: User?) {
        val me get() = user!!
        fun int(name: String) = form[name]?.trim()?.toIntOrNull()
    }

    private class Reply(val code: Int, val body: Any?, val bytes: ByteArray? = null, val type: String = "application/json; charset=utf-8")

    private class Route(val method: String, val regex: Regex, val auth: Boolean, val handle: (Req, List<String>) -> Reply)

    private fun ok(body: Any?, code: Int = 200) = Reply(code, body)
    private fun err(code: Int, detail: String) = Reply(code, mapOf("detail" to detail))

    private val routes = ArrayList<Route>()

    /** "{n}" matches a number and "{s}" a path segment; a final "/" may be left out unless strict. */
    private fun route(method: String, path: String, auth: Boolean = true, strict: Boolean = false, handle: (Req, List<String>) -> Reply) {
        var pattern = Regex.escape(path).replace("{n}", "\\E(\\d+)\\Q").replace("{s}", "\\E([^/]+)\\Q")
        if (!strict && path.endsWith("/")) pattern += "?"
        routes.add(Route(method, Regex(pattern), auth, handle))
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(lock) { dispatch(exchange) }
        } catch (e: Exception) {
            err(500, e.toString())
        }
        val bytes = reply.bytes ?: if (reply.code == 204) null else gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, bytes?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        if (path.startsWith("/media/")) return media(path)
        if (!path.startsWith("/api/")) return err(404, NOT_FOUND)
        val rest = path.removePrefix("/api/")
        val matches = routes.filter { it.regex.matches(rest) }
        val route = matches.find { it.method == exchange.requestMethod }
            ?: return if (matches.isEmpty()) err(404, NOT_FOUND) else err(405, "Метод \"${exchange.requestMethod}\" не разрешен.")
        val header = exchange.requestHeaders.getFirst("Authorization")
        val user = header?.removePrefix("Token")?.trim()?.let { state.userByToken(it) }
        if (route.auth && user == null) return err(401, BAD_TOKEN)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val parts = if (type.startsWith("multipart/")) multipart(body, type) else emptyMap()
        val form = if (parts.isNotEmpty()) parts.filterValues { it.filename == null }.mapValues { it.value.text }
        else decodeForm(String(body, Charsets.UTF_8))
        val req = Req(decodeForm(exchange.requestURI.rawQuery ?: ""), form, parts, user)
        return route.handle(req, route.regex.matchEntire(rest)!!.groupValues.drop(1))
    }

    private fun decodeForm(s: String) = s.split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    /** Splits a multipart/form-data body into its parts by form name. */
    private fun multipart(body: ByteArray, type: String): Map<String, Part> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: return emptyMap()
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so the parts cut back to bytes exactly
        val parts = HashMap<String, Part>()
        for (chunk in text.split("--$boundary").drop(1)) {
            if (chunk.startsWith("--")) break
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val headers = chunk.substring(0, split)
            val content = chunk.substring(split + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val partType = Regex("(?i)content-type:\\s*([^\r\n]+)").find(headers)?.groupValues?.get(1)?.trim()
            parts[name] = Part(filename, partType, content.toByteArray(Charsets.ISO_8859_1))
        }
        return parts
    }

    /** Uploaded files come back as they were sent; any other image path is a small solid square. */
    private fun media(path: String): Reply {
        uploads[path]?.let { return Reply(200, null, it.second, it.first) }
        if (!Regex("(?i).*\\.(png|jpe?g)$").matches(path)) return err(404, NOT_FOUND)
        return Reply(200, null, png(0x404040 or (path.hashCode() and 0xBFBFBF)), "image/png")
    }

    /** A 64x64 PNG of one colour, written out by hand. */
    private fun png(rgb: Int, size: Int = 64): ByteArray {
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { z ->
            repeat(size) { z.write(0); repeat(size) { z.write(rgb shr 16 and 255); z.write(rgb shr 8 and 255); z.write(rgb and 255) } }
        }
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val typed = type.toByteArray() + data
            out.writeInt(data.size)
            out.write(typed)
            out.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }

    // ---- JSON shapes, from the models in data/model ----

    private fun url(path: String?) = path?.let { if (it.startsWith("http")) it else "http://127.0.0.1:$port$it" }

    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun files(p: Product) = p.files.map { mapOf("id" to it.id, "file" to url(it.file), "type" to it.type) }

    private fun firstImage(p: Product) = url(p.files.firstOrNull { it.type == "image" }?.file) ?: ""

    private fun inCart(user: User?, p: Product) =
        user?.let { u -> state.cart_items.find { it.user == u.id && it.product == p.id }?.quantity } ?: 0

    /** data/model/factory/Products for a catalogue entry. */
    private fun productJson(p: Product, user: User?) = inCart(user, p).let { q ->
        mapOf(
            "id" to p.id, "product" to p.id, "category" to p.category, "manufacture" to p.manufacture,
            "title" to p.title, "buyer_price" to p.price, "min_value" to p.min_value, "is_active" to p.is_active,
            "is_recommended" to p.is_recommended, "quantity_in_cart" to q, "quantity" to q, "files" to files(p)
        )
    }

    /** data/model/factory/Products for a cart item: id is the item's, product the product's. */
    private fun cartItemJson(item: CartItem): Map<String, Any?> {
        val p = state.product(item.product)!!
        return productJson(p, null) + mapOf("id" to item.id, "quantity" to item.quantity, "quantity_in_cart" to item.quantity)
    }

    private fun recommendedJson(p: Product) = mapOf(
        "id" to p.id, "category" to p.category, "manufacture" to p.manufacture, "title" to p.title, "price" to p.price,
        "min_value" to p.min_value, "is_active" to p.is_active, "is_recommended" to p.is_recommended, "files" to files(p)
    )

    private fun factoryJson(f: Factory) = mapOf(
        "id" to f.id, "title" to f.title, "image" to url(f.image), "is_vip" to f.is_vip, "user" to f.user,
        "image_size" to mapOf("width" to f.width, "height" to f.height)
    )

    private fun companyJson(c: Company?) =
        c?.let { mapOf("id" to it.id, "title" to it.title, "image_1" to url(it.image_1), "image_2" to url(it.image_2)) }

    private fun ownJson(o: OwnLogistic?) =
        o?.let { mapOf("id" to it.id, "title" to it.title, "image1" to url(it.image1), "image2" to url(it.image2), "user" to it.user) }

    private fun profileJson(u: User) = mapOf(
        "first_name" to u.first_name, "last_name" to u.last_name, "middle_name" to u.middle_name,
        "full_name" to u.full_name, "phone" to u.phone, "type" to u.type,
        "unread_notifications" to state.notificationsOf(u.id).count { !it.is_viewed }
    )

    private fun lineTotal(l: OrderLine) = BigDecimal(l.price) * BigDecimal(l.quantity)
    private fun partTotal(p: OrderPart) = p.lines.fold(BigDecimal.ZERO) { s, l -> s + lineTotal(l) }
    private fun orderTotal(o: Order) = o.parts.fold(BigDecimal.ZERO) { s, p -> s + partTotal(p) }
    private fun orderTitle(o: Order) = "Заказ №${o.id}"

    /** data/model/history/HistoryFactory: one factory's part of an order. */
    private fun partJson(o: Order, part: OrderPart): Map<String, Any?> {
        val f = state.factory(part.manufacture)!!
        val u = state.users.find { it.id == o.user }!!
        return mapOf(
            "id" to part.id, "order" to o.id, "order_title" to orderTitle(o), "manufacture" to f.id,
            "manufacture_title" to f.title, "manufacture_type" to part.status, "buyer_type" to part.status,
            "is_vip" to f.is_vip, "created_at" to part.created_at, "accepted_at" to part.accepted_at,
            "shipped_at" to part.shipped_at, "arrived_at" to part.arrived_at, "delivered_at" to part.delivered_at,
            "finish_date" to part.finish_date,
            "logistics_type" to if (o.user_logistic != null) "own" else "company",
            "places" to part.lines.size,
            "weight" to part.lines.sumOf { l -> l.quantity * (state.product(l.product)?.weight ?: 0) },
            "total_buyer_price" to money(partTotal(part)), "total_quantity" to part.lines.sumOf { it.quantity }.toString(),
            "user_code" to u.code, "user_full_name" to u.full_name, "user_phone" to u.phone,
            "items" to part.lines.map { l ->
                val p = state.product(l.product)!!
                mapOf(
                    "id" to l.id, "order" to o.id, "order_manufacture" to part.id, "product" to p.id, "title" to p.title,
                    "files" to files(p), "image" to firstImage(p), "buyer_price" to l.price, "quantity" to l.quantity
                )
            }
        )
    }

    /** data/model/history/History: an order in a day's list. */
    private fun historyJson(o: Order) = mapOf(
        "id" to o.id, "title" to orderTitle(o), "created_at" to o.created_at, "updated_at" to o.updated_at,
        "total_buyer_price" to money(orderTotal(o)), "general_buyer_type" to o.status,
        "total_quantity" to o.parts.sumOf { p -> p.lines.sumOf { it.quantity } }.toString(), "user" to o.user
    )

    private fun orderDate(o: Order): LocalDate = parseTime(o.created_at).toLocalDate()

    /** The "draft", "send", "waiting" marks for a set of orders. */
    private fun marks(orders: List<Order>) = listOf("draft", "send", "waiting").associateWith { s ->
        orders.any { o -> o.parts.any { it.status == s } }
    }

    private fun notify(o: Order, status: String, factory: Factory?, finish: String?, text: String) {
        state.notifications.add(
            Notice(state.nextId(state.notifications.map { it.id }), o.user, o.id, status, factory?.title, finish, text, false, now())
        )
    }

    private fun userFromPhone(phone: String?) = phone?.let { state.userByPhone(it) }

    private fun validPhone(phone: String?) = phone != null && normalizePhone(phone).length in 10..16

    // ---- the API ----

    init {
        // users
        route("POST", "v2/users/login/", auth = false) { r, _ ->
            val u = userFromPhone(r.form["phone"])
            if (u == null || u.password != r.form["password"]) err(400, "Не верно введен телефон или пароль")
            else ok(mapOf("token" to u.token, "type" to u.type))
        }
        route("POST", "v2/users/register/", auth = false) { r, _ ->
            val phone = r.form["phone"]
            val password = r.form["password"] ?: ""
            when {
                !validPhone(phone) -> err(400, "Не верно введен телефон")
                userFromPhone(phone) != null -> err(400, "Этот номер уже используется")
                password.isBlank() -> err(400, "Введите пароль")
                else -> {
                    val id = state.nextId(state.users.map { it.id })
                    val u = User(
                        id, "buyer", normalizePhone(phone!!), password, UUID.randomUUID().toString().replace("-", ""),
                        code = "B-%04d".format(id), company_logistic = state.companies.firstOrNull()?.id ?: 0
                    )
                    state.users.add(u)
                    ok(mapOf("token" to u.token, "type" to u.type), 201)
                }
            }
        }
        route("POST", "v2/users/is/exist/", auth = false) { r, _ ->
            if (userFromPhone(r.form["phone"]) != null) ok(mapOf("detail" to "Пользователь существует"))
            else err(404, NOT_FOUND)
        }
        route("POST", "v2/users/set/password/reset/", auth = false) { r, _ ->
            val u = userFromPhone(r.form["phone"])
            val password = r.form["password"] ?: ""
            when {
                u == null -> err(404, NOT_FOUND)
                password.isBlank() -> err(400, "Введите пароль")
                else -> { u.password = password; ok(mapOf("detail" to "Пароль изменен")) }
            }
        }
        route("PUT", "v2/users/set/password/update/") { r, _ ->
            val newPassword = r.form["new_password"] ?: ""
            when {
                r.me.password != r.form["password"] -> err(400, "Неверный пароль")
                newPassword.isBlank() -> err(400, "Введите новый пароль")
                else -> { r.me.password = newPassword; ok(mapOf("detail" to "Пароль изменен")) }
            }
        }
        route("PUT", "v2/users/set/phone/update/") { r, _ ->
            val phone = r.form["phone"]
            val owner = userFromPhone(phone)
            when {
                !validPhone(phone) -> err(400, "Не верно введен телефон")
                owner != null && owner !== r.me -> err(400, "Этот номер уже используется")
                else -> { r.me.phone = normalizePhone(phone!!); ok(mapOf("phone" to r.me.phone)) }
            }
        }
        route("POST", "v2/users/device/") { r, _ ->
            val id = r.form["registration_id"]?.trim() ?: ""
            if (id.isEmpty()) err(400, "registration_id: Обязательное поле.")
            else {
                state.devices.removeAll { it.registration_id == id }
                val d = Device(state.nextId(state.devices.map { it.id }), r.me.id, id, r.form["type"] ?: "android")
                state.devices.add(d)
                ok(mapOf("id" to d.id, "registration_id" to d.registration_id, "type" to d.type, "user" to d.user), 201)
            }
        }
        route("DELETE", "v2/users/device/{s}/") { r, g ->
            if (state.devices.removeAll { it.user == r.me.id && it.registration_id == g[0] }) Reply(204, null)
            else err(404, NOT_FOUND)
        }
        route("GET", "v2/users/profile/") { r, _ -> ok(profileJson(r.me)) }
        route("PUT", "v2/users/profile/update/") { r, _ ->
            r.form["first_name"]?.let { r.me.first_name = it.trim() }
            r.form["last_name"]?.let { r.me.last_name = it.trim() }
            r.form["middle_name"]?.let { r.me.middle_name = it.trim() }
            ok(profileJson(r.me))
        }
        route("GET", "v2/notifications/order/") { r, _ ->
            val list = state.notificationsOf(r.me.id).sortedWith(compareByDescending<Notice> { parseTime(it.created_at) }.thenByDescending { it.id })
            val body = list.map {
                mapOf(
                    "id" to it.id, "user" to it.user, "order" to it.order, "order_buyer_type" to it.status,
                    "manufacture" to it.manufacture, "finish_date" to it.finish_date, "text" to it.text,
                    "is_viewed" to it.is_viewed, "created_at" to it.created_at
                )
            }
            list.forEach { it.is_viewed = true } // seen once listed
            ok(body)
        }

        // about, main page, factories, products
        route("GET", "v2/about/terms/of/use/", auth = false) { _, _ -> ok(mapOf("description" to state.terms)) }
        route("GET", "v2/about/privacy/policy/", auth = false) { _, _ -> ok(mapOf("description" to state.privacy)) }
        route("GET", "v2/about/faqs/", auth = false) { _, _ ->
            ok(state.faqs.map { mapOf("id" to it.id, "title" to it.title, "description" to it.description) })
        }
        route("GET", "v2/pages/main/", auth = false) { _, _ ->
            val m = state.main
            ok(mapOf(
                "image" to url(m.image), "product" to m.product, "text" to m.text, "ticker" to m.ticker,
                "recommended" to state.products.filter { it.is_recommended && it.is_active }.map { recommendedJson(it) }
            ))
        }
        route("GET", "v2/manufacture/recommended/background/", auth = false) { _, _ ->
            ok(mapOf("first_image" to url(state.background.first_image), "second_image" to url(state.background.second_image)))
        }
        route("GET", "v2/manufacture/recommended/", auth = false) { r, _ ->
            val all = state.products.filter { it.is_recommended && it.is_active }
            val page = r.query["page"]?.toIntOrNull() ?: 1
            val from = (page - 1) * PAGE_SIZE
            if (page < 1 || (page > 1 && from >= all.size)) err(404, "Неправильная страница")
            else ok(mapOf(
                "count" to all.size,
                "next" to if (from + PAGE_SIZE < all.size) page + 1 else null,
                "results" to all.drop(from).take(PAGE_SIZE).map { recommendedJson(it) }
            ))
        }
        route("GET", "v2/manufacture/", auth = false) { _, _ -> ok(state.factories.sortedBy { it.id }.map { factoryJson(it) }) }
        route("GET", "v2/manufacture/{n}/products/for-buyer/") { r, g ->
            val f = state.factory(g[0].toInt()) ?: return@route err(404, NOT_FOUND)
            ok(state.categories.filter { it.manufacture == f.id }.map { c ->
                val products = state.products.filter { it.category == c.id && it.is_active }
                mapOf(
                    "id" to c.id, "title" to c.title,
                    "price" to (products.minOfOrNull { BigDecimal(it.price) }?.let { money(it) } ?: "0.00"),
                    "products" to products.map { productJson(it, r.user) }
                )
            })
        }
        route("GET", "v2/manufacture/{n}/product/grouped/", auth = false) { r, g ->
            val f = state.factory(g[0].toInt()) ?: return@route err(404, NOT_FOUND)
            ok(state.categories.filter { it.manufacture == f.id }.map { c ->
                mapOf("id" to c.id, "manufacture" to f.id,
                    "products" to state.products.filter { it.category == c.id && it.is_active }.map { productJson(it, r.user) })
            })
        }
        route("GET", "v2/manufacture/{n}/products/{n}/", auth = false) { r, g ->
            val p = state.product(g[1].toInt())
            if (p == null || p.manufacture != g[0].toInt()) return@route err(404, NOT_FOUND)
            val similar = state.products.filter { it.category == p.category && it.id != p.id && it.is_active }
            ok(productJson(p, r.user) - "product" - "quantity" + ("similar" to similar.map { productJson(it, r.user) }))
        }

        // subscriptions
        route("GET", "v2/subscriptions/types/", auth = false) { _, _ ->
            ok(state.subscription_types.map { mapOf("id" to it.id, "type" to it.type, "title" to it.title, "period" to it.period, "price" to it.price) })
        }
        route("GET", "v2/subscriptions/has/normal/") { r, _ ->
            ok(mapOf("has_normal_subscription" to state.hasNormalSubscription(r.me.id)))
        }
        route("POST", "v2/subscriptions/create/") { r, _ ->
            val asked = r.form["subscription"]?.trim()
            val type = state.subscription_types.find { it.id.toString() == asked || it.type == asked }
            val payment = r.form["payment_id"]?.trim() ?: ""
            val factory = r.int("manufacture")?.let { state.factory(it) }
            when {
                type == null -> err(400, "Неверный тип подписки")
                payment.isEmpty() -> err(400, "Подписка выдается только после оплаты: нет payment_id")
                state.subscriptions.any { it.payment_id == payment } -> err(400, "Этот платеж уже использован")
                type.type == "vip" && (factory == null || !factory.is_vip) -> err(400, "Завод не найден или не VIP")
                else -> {
                    val s = UserSubscription(
                        state.nextId(state.subscriptions.map { it.id }), r.me.id, type.type,
                        if (type.type == "vip") factory!!.id else null, payment,
                        now(), stamp(OffsetDateTime.now().plusDays(type.period.toLong()))
                    )
                    state.subscriptions.add(s)
                    ok(mapOf("id" to s.id, "subscription" to type.id, "type" to s.type, "manufacture" to s.manufacture,
                        "payment_id" to s.payment_id, "created_at" to s.created_at, "end_date" to s.end_date), 201)
                }
            }
        }

        // cart
        route("GET", "v2/cart/") { r, _ ->
            val u = r.me
            val items = state.cart(u.id)
            val total = items.fold(BigDecimal.ZERO) { s, i -> s + BigDecimal(state.product(i.product)!!.price) * BigDecimal(i.quantity) }
            val groups = items.groupBy { state.product(it.product)!!.manufacture }.toSortedMap()
            ok(mapOf(
                "id" to u.id, "created_at" to (items.minByOrNull { it.id }?.created_at ?: now()),
                "has_items" to items.isNotEmpty(), "is_active" to true,
                "total_price" to money(total), "total_quantity" to items.sumOf { it.quantity }.toString(),
                "user_code" to u.code, "user_full_name" to u.full_name, "user_id" to u.id.toString(), "user_phone" to u.phone,
                "manufactures" to groups.map { (id, list) ->
                    val f = state.factory(id)!!
                    mapOf("id" to f.id, "title" to f.title, "image" to url(f.image), "is_vip" to f.is_vip, "user" to f.user,
                        "items" to list.map { cartItemJson(it) })
                }
            ))
        }
        route("GET", "v2/cart/size/") { r, _ -> ok(mapOf("size" to state.cart(r.me.id).size)) }
        route("POST", "v2/cart/items/") { r, _ ->
            val u = r.me
            val p = r.int("product")?.let { state.product(it) }
            val quantity = r.int("quantity") ?: 1
            when {
                p == null || !p.is_active || p.manufacture != r.int("manufacture") -> err(404, NOT_FOUND)
                !state.hasNormalSubscription(u.id) -> err(403, "Пользователь не имеет подписку")
                state.factory(p.manufacture)!!.is_vip && !state.hasVipSubscription(u.id, p.manufacture) ->
                    err(403, "Пользователь не имеет VIP подписку для данного завода")
                state.cart_items.any { it.user == u.id && it.product == p.id } -> err(400, "Этот товар уже есть в карзине")
                quantity < 1 -> err(400, "Количество должно быть больше нуля")
                else -> {
                    val item = CartItem(state.nextId(state.cart_items.map { it.id }), u.id, p.id, quantity, now())
                    state.cart_items.add(item)
                    ok(cartItemJson(item), 201)
                }
            }
        }
        route("PATCH", "v2/cart/items/{n}/") { r, g ->
            val item = state.cart_items.find { it.id == g[0].toInt() && it.user == r.me.id } ?: return@route err(404, NOT_FOUND)
            val quantity = r.int("quantity")
            if (quantity == null || quantity < 1) return@route err(400, "Количество должно быть больше нуля")
            item.quantity = quantity
            ok(cartItemJson(item))
        }
        route("DELETE", "v2/cart/items/{n}/") { r, g ->
            if (state.cart_items.removeAll { it.id == g[0].toInt() && it.user == r.me.id }) Reply(204, null) else err(404, NOT_FOUND)
        }

        // logistics and placing the order
        route("GET", "v2/cart/submit/") { r, _ ->
            val u = r.me
            ok(mapOf(
                "is_user_logistic_last" to (u.last_logistic == "own"),
                "company_logistic" to companyJson(state.company(u.company_logistic) ?: state.companies.firstOrNull()),
                "user_logistic" to ownJson(state.own_logistics.filter { it.user == u.id }.maxByOrNull { it.id })
            ))
        }
        route("POST", "v2/cart/create-user-logistic/") { r, _ ->
            val title = (r.parts["title"]?.text ?: r.form["title"])?.trim() ?: ""
            if (title.isEmpty()) return@route err(400, "Введите название логистики")
            val own = OwnLogistic(state.nextId(state.own_logistics.map { it.id }), r.me.id, title)
            own.image1 = r.parts["image1"]?.let { store(own.id, 1, it) }
            own.image2 = r.parts["image2"]?.let { store(own.id, 2, it) }
            state.own_logistics.add(own)
            ok(ownJson(own), 201)
        }
        route("POST", "v2/cart/submit/") { r, _ ->
            val u = r.me
            val items = state.cart(u.id)
            val ownId = r.int("user_logistic")
            val company = r.int("company_logistic_id")?.let { state.company(it) }
            when {
                items.isEmpty() -> err(400, "Корзина пуста")
                ownId != null && state.own_logistics.none { it.id == ownId && it.user == u.id } -> err(404, NOT_FOUND)
                ownId == null && company == null -> ok(mapOf("detail" to "No logistic company chosen"))
                else -> {
                    val time = now()
                    val order = Order(state.nextId(state.orders.map { it.id }), u.id, time, time, company?.id, ownId)
                    var partId = state.nextId(state.orders.flatMap { o -> o.parts.map { it.id } })
                    var lineId = state.nextId(state.orders.flatMap { o -> o.parts.flatMap { p -> p.lines.map { it.id } } })
                    items.groupBy { state.product(it.product)!!.manufacture }.toSortedMap().forEach { (factory, list) ->
                        order.parts.add(OrderPart(partId++, factory, "draft", time, lines = list.map {
                            OrderLine(lineId++, it.product, it.quantity, state.product(it.product)!!.price)
                        }.toMutableList()))
                    }
                    // The cart empties before the order shows, so whoever sees the order sees the empty cart.
                    state.cart_items.removeAll { it.user == u.id }
                    state.orders.add(order)
                    u.last_logistic = if (ownId != null) "own" else "company"
                    notify(order, "draft", null, null, "${orderTitle(order)} отправлен на модерацию")
                    ok(mapOf("detail" to "Successfully created", "order" to order.id), 201)
                }
            }
        }

        // order history
        route("GET", "v2/orders/buyer/history/") { r, _ ->
            val byYear = state.ordersOf(r.me.id).groupBy { orderDate(it).year }.toSortedMap(reverseOrder())
            ok(byYear.map { (year, orders) ->
                mapOf("year" to year.toString(), "months" to orders.groupBy { orderDate(it).monthValue }.toSortedMap(reverseOrder())
                    .map { (month, list) -> mapOf("date" to "%02d".format(month)) + marks(list) })
            })
        }
        route("GET", "v2/orders/buyer/history/{n}/{n}/") { r, g ->
            val (year, month) = g.map { it.toInt() }
            val orders = state.ordersOf(r.me.id).filter { orderDate(it).year == year && orderDate(it).monthValue == month }
            ok(orders.groupBy { orderDate(it) }.toSortedMap(reverseOrder()).map { (day, list) ->
                mapOf("date" to "%02d-%02d-%04d".format(day.monthValue, day.dayOfMonth, day.year)) + marks(list)
            })
        }
        // with the final "/": the day's orders (History); without it: their factory parts (OrderModel)
        route("GET", "v2/orders/buyer/history/{n}/{n}/{n}/", strict = true) { r, g ->
            val day = LocalDate.of(g[0].toInt(), g[1].toInt(), g[2].toInt())
            ok(state.ordersOf(r.me.id).filter { orderDate(it) == day }.sortedByDescending { it.id }.map { historyJson(it) })
        }
        route("GET", "v2/orders/buyer/history/{n}/{n}/{n}", strict = true) { r, g ->
            val day = LocalDate.of(g[0].toInt(), g[1].toInt(), g[2].toInt())
            ok(state.ordersOf(r.me.id).filter { orderDate(it) == day }.sortedByDescending { it.id }.flatMap { o ->
                o.parts.map { part ->
                    mapOf(
                        "id" to part.id, "order" to o.id, "manufacture_title" to state.factory(part.manufacture)!!.title,
                        "manufacture_type" to part.status, "company_logistic" to o.company_logistic?.let { state.company(it)?.title },
                        "is_viewed_admin" to part.is_viewed_admin,
                        "is_expired" to (part.status == "waiting" && part.finish_date?.let { LocalDate.parse(it).isBefore(LocalDate.now()) } == true),
                        "total_price" to money(partTotal(part))
                    )
                }
            })
        }
        route("GET", "v2/orders/buyer/order/detail/{n}/") { r, g ->
            val o = state.ordersOf(r.me.id).find { it.id == g[0].toInt() } ?: return@route err(404, NOT_FOUND)
            ok(historyJson(o) + mapOf(
                "order_manufactures_items" to o.parts.map { partJson(o, it) },
                "company_logistic" to companyJson(o.company_logistic?.let { state.company(it) }),
                "user_logistic" to ownJson(o.user_logistic?.let { id -> state.own_logistics.find { it.id == id } }),
                "order_logistic" to r.me.code, "fullname" to r.me.full_name, "phone" to r.me.phone
            ))
        }
        route("POST", "v2/orders/buyer/manufacture/item/{n}/accept/") { r, g ->
            val o = state.ordersOf(r.me.id).find { o -> o.parts.any { it.id == g[0].toInt() } } ?: return@route err(404, NOT_FOUND)
            val part = o.parts.first { it.id == g[0].toInt() }
            if (part.status != "draft") return@route err(400, "Этот заказ уже принят")
            val time = now()
            val factory = state.factory(part.manufacture)!!
            part.status = "waiting"
            part.accepted_at = time
            part.finish_date = LocalDate.now().plusDays(14).toString()
            o.updated_at = time
            notify(o, "waiting", factory, part.finish_date, "${orderTitle(o)} принят в производство: ${factory.title}")
            ok(mapOf("detail" to "Заказ принят в производство"))
        }
    }

    /** Keeps an uploaded own-logistic image and gives its /media/ path. */
    private fun store(id: Int, slot: Int, part: Part): String {
        val name = (part.filename ?: "image.png").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val path = "/media/logistics/own${id}_${slot}_$name"
        uploads[path] = (part.type ?: "application/octet-stream") to part.data
        return path
    }
}
