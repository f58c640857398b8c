// Stands in for the app's REST server: the data it holds in memory, loaded from seed.json. Every
// class has defaults for all fields, so Gson fills it through the no-argument constructor.
package com.app.client996.stubs.server

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class User(
    var id: Int = 0, var type: String = "buyer", var phone: String = "", var password: String = "",
    var token: String = "", var first_name: String = "", var last_name: String = "",
    var middle_name: String = "", var code: String = "", var company_logistic: Int = 0,
    var last_logistic: String = "company"
) {
    val full_name get() = listOf(last_name, first_name, middle_name).filter { it.isNotBlank() }.joinToString(" ")
}

class Device(var id: Int = 0, var user: Int = 0, var registration_id: String = "", var type: String = "")

class UserSubscription(
    var id: Int = 0, var user: Int = 0, var type: String = "", var manufacture: Int? = null,
    var payment_id: String = "", var created_at: String = "", var end_date: String = ""
) {
    val isActive get() = parseTime(end_date).isAfter(OffsetDateTime.now())
}

class SubscriptionType(var id: Int = 0, var type: String = "", var title: String = "", var period: Int = 0, var price: String = "")

class Factory(
    var id: Int = 0, var user: Int = 0, var title: String = "", var image: String = "",
    var is_vip: Boolean = false, var width: Int = 0, var height: Int = 0
)

class Category(var id: Int = 0, var manufacture: Int = 0, var title: String = "")

class MediaFile(var id: Int = 0, var file: String = "", var type: String = "image")

class Product(
    var id: Int = 0, var manufacture: Int = 0, var category: Int = 0, var title: String = "",
    var price: String = "0.00", var min_value: Int = 1, var weight: Int = 0, var is_active: Boolean = true,
    var is_recommended: Boolean = false, var files: MutableList<MediaFile> = mutableListOf()
)

class CartItem(var id: Int = 0, var user: Int = 0, var product: Int = 0, var quantity: Int = 0, var created_at: String = "")

class Company(var id: Int = 0, var title: String = "", var image_1: String? = null, var image_2: String? = null)

class OwnLogistic(var id: Int = 0, var user: Int = 0, var title: String = "", var image1: String? = null, var image2: String? = null)

class OrderLine(var id: Int = 0, var product: Int = 0, var quantity: Int = 0, var price: String = "0.00")

/** The part of an order that one factory makes; status is "draft", "waiting" or "send". */
class OrderPart(
    var id: Int = 0, var manufacture: Int = 0, var status: String = "draft", var created_at: String = "",
    var accepted_at: String? = null, var shipped_at: String? = null, var arrived_at: String? = null,
    var delivered_at: String? = null, var finish_date: String? = null, var is_viewed_admin: Boolean = false,
    var lines: MutableList<OrderLine> = mutableListOf()
)

class Order(
    var id: Int = 0, var user: Int = 0, var created_at: String = "", var updated_at: String = "",
    var company_logistic: Int? = null, var user_logistic: Int? = null, var parts: MutableList<OrderPart> = mutableListOf()
) {
    /** The order's status for the buyer: the least advanced status of its parts. */
    val status get() = listOf("draft", "waiting").firstOrNull { s -> parts.any { it.status == s } } ?: "send"
}

class Notice(
    var id: Int = 0, var user: Int = 0, var order: Int = 0, var status: String = "", var manufacture: String? = null,
    var finish_date: String? = null, var text: String = "", var is_viewed: Boolean = false, var created_at: String = ""
)

class Faq(var id: Int = 0, var title: String = "", var description: String = "")

class MainPage(var image: String = "", var product: Int = 0, var text: String = "", var ticker: String = "")

class Background(var first_image: String = "", var second_image: String = "")

class State(
    var users: MutableList<User> = mutableListOf(),
    var devices: MutableList<Device> = mutableListOf(),
    var subscriptions: MutableList<UserSubscription> = mutableListOf(),
    var subscription_types: MutableList<SubscriptionType> = mutableListOf(),
    var factories: MutableList<Factory> = mutableListOf(),
    var categories: MutableList<Category> = mutableListOf(),
    var products: MutableList<Product> = mutableListOf(),
    var cart_items: MutableList<CartItem> = mutableListOf(),
    var companies: MutableList<Company> = mutableListOf(),
    var own_logistics: MutableList<OwnLogistic> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(),
    var notifications: MutableList<Notice> = mutableListOf(),
    var faqs: MutableList<Faq> = mutableListOf(),
    var terms: String = "",
    var privacy: String = "",
    var main: MainPage = MainPage(),
    var background: Background = Background()
) {
    fun userByPhone(phone: String) = users.find { it.phone == normalizePhone(phone) }
    fun userByToken(token: String) = users.find { it.token == token }
    fun factory(id: Int) = factories.find { it.id == id }
    fun product(id: Int) = products.find { it.id == id }
    fun company(id: Int) = companies.find { it.id == id }
    fun cart(user: Int) = cart_items.filter { it.user == user }
    fun ordersOf(user: Int) = orders.filter { it.user == user }
    fun notificationsOf(user: Int) = notifications.filter { it.user == user }

    fun hasNormalSubscription(user: Int) =
        subscriptions.any { it.user == user && it.type == "normal" && it.isActive }

    fun hasVipSubscription(user: Int, factory: Int) =
        subscriptions.any { it.user == user && it.type == "vip" && it.manufacture == factory && it.isActive }

    /** Next free id across the ids given (the seed's ids included). */
    fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1
}

/** "+996 700 100-001" and "996700100001" are the same number: "+" and the digits. */
fun normalizePhone(phone: String) = "+" + phone.filter { it.isDigit() }

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")

fun stamp(time: OffsetDateTime): String = time.truncatedTo(ChronoUnit.SECONDS).format(TIME)

fun now() = stamp(OffsetDateTime.now())

fun parseTime(s: String): OffsetDateTime = OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
