// Stand-in for the brand's server (not to be had here): does the real work on stubs/data.json and keeps what is posted in memory.
package stubs

import com.google.gson.*
import okhttp3.HttpUrl
import okhttp3.mockwebserver.*
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.text.Normalizer
import java.time.*
import java.time.format.*
import java.util.Locale
import kotlin.math.*

class StubServer(dataFile: File = File("stubs/data.json")) : Dispatcher() {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val images = File(dataFile.absoluteFile.parentFile, "images")
    private val zips = data.getAsJsonArray("zips").map { it.asJsonObject }
    private val stores = data.getAsJsonArray("stores").map { it.asJsonObject }
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val tokens = mutableMapOf<String, JsonObject>()
    private val orders = mutableListOf<Pair<Long, JsonObject>>()

    fun start(): MockWebServer = MockWebServer().also {
        it.setDispatcher(this)
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = HttpUrl.parse("http://host" + request.path)!!
        val s = url.pathSegments()
        val m = request.method
        fun at(method: String, vararg parts: String) =
            m == method && s.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == s[it] }
        val body = if (m == "POST" || m == "PUT") JsonParser.parseString(request.body.readUtf8()).asJsonObject else JsonObject()
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val store = store(s.getOrNull(1)?.toLongOrNull())
        return when {
            at("GET", "config") -> json(200, mapOf("configs" to data.getAsJsonObject("config").deepCopy().apply {
                addProperty("termsUrl", "http://${request.getHeader("Host")}/terms")
            }))
            at("GET", "addresses", "zip", "*") -> {
                val d = s[2].filter { it.isDigit() }
                val z = zips.firstOrNull { it.str("zipCode")!!.filter { c -> c.isDigit() } == d }
                if (d.length != 8) message(422, "Invalid zip code")
                else if (z == null) message(404, "Zip code not found") else json(200, address(z))
            }
            at("GET", "addresses", "search") -> {
                val q = norm(url.queryParameter("street") ?: "")
                json(200, zips.filter { norm(it.str("street")!!).contains(q) }.map(::address))
            }
            at("GET", "addresses", "nearby") -> {
                val lat = url.queryParameter("lat")!!.toDouble()
                val lng = url.queryParameter("lng")!!.toDouble()
                json(200, zips.map { it to 111.2 * hypot(it["lat"].asDouble - lat, (it["lng"].asDouble - lng) * cos(lat * PI / 180)) }
                    .filter { it.second <= 5 }.sortedBy { it.second }.map { address(it.first) })
            }
            at("GET", "brand") -> json(200, mapOf("name" to data.str("brand")))
            at("POST", "stores", "search") -> {
                val n = norm(body.str("neighborhood") ?: "")
                json(200, stores.filter { st -> st.getAsJsonArray("neighborhoods").any { norm(it.asString) == n } }
                    .map { pick(it, "id", "name", "fee", "loyalty") })
            }
            at("POST", "login") -> find(body.str("email"))?.takeIf { it.str("password") == body.str("password") }
                ?.let { json(200, mapOf("token" to signIn(it))) } ?: message(401, "Wrong email or password")
            at("POST", "login", "facebook") -> data.getAsJsonObject("facebook").str(body.str("token") ?: "")?.let(::find)
                ?.let { json(200, mapOf("token" to signIn(it), "missingFields" to missing(it))) }
                ?: message(401, "Unknown Facebook account")
            at("POST", "signup") -> {
                val email = body.str("email")
                if (email.isNullOrEmpty() || find(email) != null) message(422, "Email already registered")
                else if ((body.str("password") ?: "").length < 6) message(422, "Password too short")
                else {
                    val u = JsonObject().apply {
                        addProperty("email", email); add("password", body["password"])
                        add("addresses", JsonArray()); add("cards", JsonArray())
                    }
                    users.add(u)
                    json(200, mapOf("token" to signIn(u)))
                }
            }
            at("POST", "password", "reset") -> find(body.str("email"))
                ?.let { message(200, "We sent a reset link to ${it.str("email")}") } ?: message(404, "Email not found")
            user == null && (s[0] in listOf("profile", "user", "cards") || at("POST", "orders") || at("GET", "orders", "last")) ->
                message(401, "Sign in first")
            at("GET", "profile") -> json(200, profile(user!!))
            at("PUT", "profile") -> updateProfile(user!!, body)
            at("GET", "user", "addresses") -> json(200, mapOf("data" to mapOf("addresses" to user!!["addresses"])))
            at("GET", "cards") -> json(200, user!!["cards"])
            at("DELETE", "cards", "*") -> {
                user!!.getAsJsonArray("cards").removeAll { it.asJsonObject["id"].asString == s[1] }
                MockResponse().setResponseCode(204)
            }
            at("POST", "orders") -> order(user!!, body)
            at("GET", "orders", "last") -> orders.lastOrNull { it.second === user }
                ?.let { json(200, mapOf("id" to it.first, "status" to "Preparing", "inProgress" to true)) }
                ?: message(404, "No orders yet")
            store == null && s[0] == "stores" -> message(404, "Store not found")
            at("GET", "stores", "*", "page") -> html(store!!.str("name")!!)
            at("GET", "stores", "*", "*") && s[2] in listOf("items", "schedule", "payment_methods") -> json(200, store!![s[2]])
            at("GET", "orders", "*", "page") && orders.any { it.first.toString() == s[1] } -> html("Order #${s[1]}")
            at("GET", "terms") -> html("Terms of use")
            at("GET", "images", "*") && File(images, s[1]).isFile ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(File(images, s[1]).readBytes()))
            else -> message(404, "Not found")
        }
    }

    private fun order(user: JsonObject, o: JsonObject): MockResponse {
        val store = store(o["storeId"]?.asLong)
        val item = store?.getAsJsonArray("items")?.firstOrNull { it.asJsonObject["id"].asLong == o["itemId"]?.asLong }
            ?: return message(404, "Unknown store or item")
        val fee = (store["currentFee"] ?: store["fee"]).asDouble
        val total = item.asJsonObject["price"].asDouble + fee
        val change = o.str("change")?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
        fun failed(text: String) = json(400, mapOf("title" to "Order not finished", "description" to text))
        return when {
            missing(user).isNotEmpty() -> json(422, mapOf("missingFields" to missing(user)))
            o["fee"]?.asDouble != fee -> json(409, mapOf("fee" to fee, "description" to "The delivery fee changed to ${brl(fee)}"))
            o.str("paymentMethod").isNullOrEmpty() -> failed("Choose a payment method")
            o.str("paymentMethod") == "cash" && change != 0.0 && change < total -> failed("Change must be at least ${brl(total)}")
            else -> {
                orders.add(1001L + orders.size to user)
                json(200, mapOf("id" to orders.last().first))
            }
        }
    }

    private fun updateProfile(user: JsonObject, p: JsonObject): MockResponse {
        val errors = mutableMapOf<String, String>()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(p.str("email") ?: "")) errors["email"] = "Invalid email"
        if ((p.str("telephone") ?: "").count { it.isDigit() } !in 10..11) errors["telephone"] = "Invalid telephone"
        val doc = (p.str("document") ?: "").filter { it.isDigit() }
        if (!validDocument(doc)) errors["document"] = "Invalid CPF or CNPJ"
        val text = p.str("birthday") ?: ""
        val birthday = runCatching { LocalDate.parse(text, DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)) }
            .recoverCatching { LocalDateTime.parse(text).toLocalDate() }.getOrNull()
        if (birthday == null || !birthday.isBefore(LocalDate.now())) errors["birthday"] = "Invalid birthday"
        if (errors.isNotEmpty()) return json(422, mapOf("errors" to errors))
        user.addProperty("email", p.str("email"))
        user.addProperty("telephone", p.str("telephone"))
        user.addProperty("document", doc)
        user.addProperty("birthday", "${birthday}T00:00:00")
        return json(200, profile(user))
    }

    private fun validDocument(doc: String): Boolean {
        val d = doc.map { it - '0' }
        if (d.size != 11 && d.size != 14 || d.distinct().size == 1) return false
        return (d.size - 2 until d.size).all { n ->
            val sum = (0 until n).sumOf { i -> d[i] * (if (d.size == 11) n + 1 - i else (n - 1 - i) % 8 + 2) }
            d[n] == (if (sum % 11 < 2) 0 else 11 - sum % 11)
        }
    }

    private fun signIn(u: JsonObject) = "token-${tokens.size + 1}".also { tokens[it] = u }

    private fun find(email: String?) = users.firstOrNull { it.str("email").equals(email, true) }

    private fun store(id: Long?) = stores.firstOrNull { it["id"].asLong == id }

    private fun missing(u: JsonObject) = listOf("telephone", "document", "birthday")
        .filter { u.str(it).isNullOrEmpty() }.map { mapOf("field" to it, "message" to "Fill in your $it") }

    private fun profile(u: JsonObject) = pick(u, "email", "telephone", "document", "birthday")

    private fun address(z: JsonObject) = pick(z, "zipCode", "street", "neighborhood", "city")

    private fun pick(o: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { add(it, o[it]) } }

    private fun norm(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    private fun brl(v: Double) = "R$ %.2f".format(Locale.US, v)

    private fun message(code: Int, text: String) = json(code, mapOf("message" to text))

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))

    private fun html(title: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<html><body><h1>$title</h1></body></html>")

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
