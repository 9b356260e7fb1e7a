// Stand-in for the app's backend server (outside, can't be had here): every ServiceApi endpoint, the
// upload places it hands out, the files it serves (images, videos, the upgrade APK) and the live-room
// chat websocket, answered from the data in Store by an okhttp MockWebServer on 127.0.0.1.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID

class StandInServer(private val port: Int = 0, private val stepMillis: Long = 3000) {
    private var store = Store(stepMillis)
    private val server = MockWebServer()
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val routes = ArrayList<Route>()
    private val live = HashMap<String, MutableMap<WebSocket, String>>()   // room id -> socket -> account id or guest name

    /** "http://127.0.0.1:PORT" (ServiceApi paths start with "/"). */
    lateinit var baseUrl: String
        private set
    /** "ws://127.0.0.1:PORT/app/wss" (the app adds ?userid=..&roomid=..). */
    lateinit var wsUrl: String
        private set

    fun start(): StandInServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        java.util.logging.Logger.getLogger(MockWebServer::class.java.name).level = java.util.logging.Level.WARNING
        server.start(InetAddress.getByName("127.0.0.1"), port)
        baseUrl = "http://127.0.0.1:${server.port}"
        wsUrl = "ws://127.0.0.1:${server.port}/app/wss"
        synchronized(store) { store.baseUrl = baseUrl; store.load(Store.readSeed()) }
        return this
    }

    fun shutdown() = server.shutdown()

    /** Forgets everything since the start: the data is the seed's again and no session is valid. */
    fun reset() {
        val fresh = Store(stepMillis)
        fresh.baseUrl = baseUrl
        fresh.load(Store.readSeed())
        store = fresh
    }

    /** The last SMS code sent to this mobile (what its owner would read on the phone). */
    fun smsCode(mobile: String): String? = synchronized(store) { store.lastSms[mobile] }

    /** A buyer on the consumer app (outside this one) pays for a subject; returns the order id. */
    fun purchase(subjectId: String, consumer: String, amount: Float, platform: String = "android"): String = synchronized(store) {
        val s = store.subjects[subjectId] ?: throw IllegalArgumentException("no subject $subjectId")
        val p = Purchase(store.newId("o"), s.id, consumer, s.price.toFloat(), amount, 1, System.currentTimeMillis(), platform, "", "", "")
        store.purchases.add(p)
        store.notify(s.owner, "$consumer 购买了课程《${s.title}》，实付 ${amount} 元。", s.id, "order")
        p.id
    }

    /** A buyer redeems a share code: a free order, and the code is used up. False when the code can't be used. */
    fun redeemShareCode(code: String, consumer: String): Boolean = synchronized(store) {
        val c = store.shareCodes.values.find { it.code == code } ?: return false
        if (c.used || (c.expireTime != 1L && c.expireTime <= System.currentTimeMillis() / 1000)) return false
        c.used = true
        purchase(c.subjectId, consumer, 0f)
        true
    }

    // ---- plumbing ----

    private class Route(val method: String, val path: Regex, val open: Boolean, val handler: Call.() -> Any?)

    private class Call(val req: RecordedRequest, val args: List<String>) {
        lateinit var user: Account
        val url = req.requestUrl!!
        fun q(name: String): String? = url.queryParameter(name)
        fun qi(name: String, default: Int = 0) = q(name)?.toIntOrNull() ?: default
        fun header(name: String): String? = req.getHeader(name)
        val body: JsonObject by lazy {
            val text = req.body.clone().readUtf8()
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        }
        fun s(k: String): String? = body[k]?.takeUnless { it.isJsonNull }?.asString
        fun i(k: String): Int? = body[k]?.takeUnless { it.isJsonNull }?.asInt
        fun b(k: String): Boolean = body[k]?.takeUnless { it.isJsonNull }?.asBoolean ?: false
        fun need(k: String): String = s(k)?.takeIf { it.isNotBlank() } ?: throw ApiError(1400, "缺少参数 $k")
        fun list(k: String): List<JsonObject> = body[k]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: listOf()
    }

    private fun route(method: String, path: String, open: Boolean = false, handler: Call.() -> Any?) {
        routes.add(Route(method, Regex(path.replace(Regex("\\{\\w+\\}"), "([^/]+)")), open, handler))
    }

    private fun json(body: Any?, status: Int = 200) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    /** Readable by every model: the envelope (code/message) and the bare ones (Code/Message, code/msg). */
    private fun error(code: Int, message: String, status: Int = 200) =
        json(mapOf("code" to code, "Code" to code, "message" to message, "msg" to message, "Message" to message, "result" to null), status)

    private fun env(result: Any?) = mapOf("code" to 0, "message" to "ok", "result" to result)

    private fun bytes(data: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(data))

    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: return error(400, "bad request", 400)
        if (url.encodedPath == "/app/wss") return websocket(req)
        val matching = routes.mapNotNull { r -> r.path.matchEntire(url.encodedPath)?.let { r to it } }
        val (route, match) = matching.find { it.first.method == req.method } ?: return error(404, "no such endpoint", if (matching.isEmpty()) 404 else 405)
        return synchronized(store) {
            try {
                store.advance()
                val call = Call(req, match.groupValues.drop(1))
                if (!route.open) call.user = sessionUser(req) ?: return@synchronized error(401, "请重新登录", 401)
                when (val out = route.handler(call)) { is MockResponse -> out; else -> json(out) }
            } catch (e: ApiError) {
                error(e.code, e.message ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
                error(500, "server error: $e", 500)
            }
        }
    }

    private fun sessionUser(req: RecordedRequest): Account? {
        val cookies = req.headers.values("Cookie").flatMap { it.split(";") }.map { it.trim() }
        val token = cookies.find { it.startsWith("$COOKIE=") }?.substringAfter("=") ?: return null
        return store.sessions[token]?.let { store.accounts[it] }
    }

    /** An upload place; the stored file gets the slot id as its id, so its URL is known up front. */
    private fun slot(md5: String?, size: Long? = null, videoId: String? = null, onDone: (String) -> Unit): Map<String, Any?> {
        val id = store.newId("f")
        val s = Slot(id, "BMI " + UUID.randomUUID().toString().replace("-", ""), md5 ?: "",
            (System.currentTimeMillis() / 1000 + 86_400).toInt(), size, onDone)
        store.slots[id] = s
        return mapOf("profileId" to id, "imageUrl" to store.fileUrl(id), "videoId" to videoId, "method" to "POST",
            "url" to "$baseUrl/upload/$id", "authorization" to s.authorization, "bmiExpires" to s.expires, "contentMD5" to s.md5)
    }

    private val noUpload = mapOf("profileId" to "", "imageUrl" to "", "videoId" to null, "method" to "", "url" to "",
        "authorization" to "", "bmiExpires" to 0, "contentMD5" to "")

    private fun <T> List<T>.page(page: Int, size: Int) = drop((maxOf(page, 1) - 1) * size).take(size)

    // ---- views (JSON keys = the app's model names) ----

    private fun userInfo(u: Account) = mapOf("code" to 0, "msg" to "ok", "userId" to u.id, "username" to u.mobile, "status" to u.status,
        "type" to u.type, "nickname" to u.nickname, "profile" to u.profile, "introduction" to u.introduction, "orgName" to u.orgName,
        "contact" to u.contact, "email" to u.email, "profileId" to u.profileId, "reason" to u.reason)

    private fun authorJson(a: Author) = mapOf("id" to a.id, "name" to a.name, "resume" to a.resume, "profileId" to a.profileId,
        "profileUrl" to a.profileUrl, "createTime" to a.createTime, "updateTime" to a.updateTime, "updateBy" to a.owner, "creator" to a.owner)

    private fun subjectFields(s: Subject) = mapOf("Category" to s.category, "CategoryName" to (store.categoryName(s.category) ?: ""),
        "Cover" to s.cover, "Price" to s.price, "Teacher" to s.teachers.mapNotNull { store.authors[it] }.map { authorJson(it) },
        "Teachers" to s.teachers, "Time" to Store.time(s.created), "Title" to s.title, "CatalogType" to s.catalogType,
        "Introduction" to s.introduction, "PurchaseWay" to s.purchaseWay)

    private fun subjectJson(s: Subject) = subjectFields(s) + mapOf("Id" to s.id, "isStatus" to (s.shelf == 1), "auditStatus" to s.auditStatus,
        "Type" to s.type, "Score" to s.score, "Buys" to store.purchases.count { it.subjectId == s.id },
        "Plays" to store.events.count { it.subjectId == s.id && it.field == "play" },
        "Collections" to store.events.count { it.subjectId == s.id && it.field == "collection" })

    private fun sectionJson(x: Section) = mapOf("id" to x.id, "name" to x.name, "index" to x.index, "coverUrl" to x.coverUrl,
        "subjectId" to x.subjectId, "videoId" to x.videoId)

    private fun sectionsOf(subjectId: String, chapterId: String?) =
        store.sections.values.filter { it.subjectId == subjectId && it.chapterId == chapterId }.sortedBy { it.index }

    private fun videoJson(v: Video) = mapOf("id" to v.id, "name" to v.name, "status" to v.status, "userId" to v.owner, "fileId" to v.fileId,
        "time" to Store.time(v.created), "cover" to store.imageUrl("video-${v.id}"), "reason" to v.reason, "checked" to false, "index" to 0)

    private fun docJson(d: Doc) = mapOf("docId" to d.id, "userId" to d.owner, "name" to d.name, "cover" to store.imageUrl("doc-${d.id}-1"),
        "time" to Store.time(d.time), "status" to 0, "page" to (1..d.pages).map { store.imageUrl("doc-${d.id}-$it") })

    private fun noticeJson(n: Notice) = mapOf("content" to n.content, "id" to n.id, "time" to Store.time(n.time), "subject_id" to n.subjectId,
        "action" to n.action, "comment" to "")

    private fun messages(owner: String?, c: Call): Map<String, Any?> {
        val list = store.notices.filter { it.owner == owner }.sortedByDescending { it.time }
        return mapOf("Code" to 0, "Message" to "ok", "Total" to list.size,
            "Notifies" to list.page(c.qi("PageNo", 1), c.qi("PageSize", 20)).map { noticeJson(it) })
    }

    private fun ownedVideo(u: Account, id: String) = store.videos[id]?.takeIf { it.owner == u.id } ?: throw ApiError(1404, "视频不存在")
    private fun ownedDoc(u: Account, id: String) = store.docs[id]?.takeIf { it.owner == u.id } ?: throw ApiError(1404, "文档不存在")
    private fun ownedAuthor(u: Account, id: String) = store.authors[id]?.takeIf { it.owner == u.id } ?: throw ApiError(1404, "作者不存在")
    private fun ownedChapter(u: Account, id: String) = store.chapters[id]?.also { store.ownedSubject(u, it.subjectId) } ?: throw ApiError(1404, "章节不存在")
    private fun ownedSection(u: Account, id: String) = store.sections[id]?.also { store.ownedSubject(u, it.subjectId) } ?: throw ApiError(1404, "小节不存在")
    private fun room(id: String) = store.rooms.getOrPut(id) { Room() }

    private fun checkSms(mobile: String, type: Int, code: String) {
        val (sent, expires) = store.smsCodes["$mobile/$type"] ?: throw ApiError(1002, "请先获取验证码")
        if (System.currentTimeMillis() > expires) throw ApiError(1002, "验证码已过期")
        if (sent != code) throw ApiError(1002, "验证码错误")
        store.smsCodes.remove("$mobile/$type")
    }

    private fun versionLess(a: String, b: String): Boolean {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }; val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) { val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }; if (d != 0) return d < 0 }
        return false
    }

    init {
        accounts(); subjects(); media(); business()
    }

    // ---- accounts ----

    private fun accounts() {
        route("GET", "/sdc/ums/smscode", open = true) {
            val mobile = q("mobile")?.takeIf { it.isNotBlank() } ?: throw ApiError(1400, "缺少手机号")
            val type = qi("type")
            val exists = store.account(mobile) != null
            if (type == 0 && exists) throw ApiError(1001, "该手机号已注册")
            if (type == 1 && !exists) throw ApiError(1001, "该手机号未注册")
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            store.smsCodes["$mobile/$type"] = code to System.currentTimeMillis() + 5 * 60_000
            store.lastSms[mobile] = code
            println("[stand-in backend] SMS to +${q("country") ?: ""} $mobile: 验证码 $code (type $type, 5 分钟内有效)")
            env(null)
        }
        route("POST", "/sdc/ums/signup", open = true) {
            val mobile = need("mobile"); val password = need("password")
            if (store.account(mobile) != null) throw ApiError(1001, "该手机号已注册")
            checkSms(mobile, 0, need("code"))
            val u = Account(store.newId("u"), mobile, s("country") ?: "", password)
            u.profile = store.imageUrl("avatar-${u.id}")
            store.accounts[u.id] = u
            store.notify(u.id, "欢迎入驻平台，完善资料后即可发布课程。", "", "system")
            env(null)
        }
        route("POST", "/sdc/ums/login", open = true) {
            val u = store.account(need("username"))
            if (u == null || u.password != s("password")) throw ApiError(1003, "账号或密码错误")
            val token = UUID.randomUUID().toString()
            store.sessions[token] = u.id
            // At login "status" is what the account must do next: 0 nothing, 1 its papers, 2 bind Alipay.
            val next = if (u.status != 0) 1 else if (u.aliPay != 0) 2 else 0
            json(userInfo(u) + ("status" to next)).addHeader("Set-Cookie", "$COOKIE=$token; Path=/; Max-Age=2592000; HttpOnly")
        }
        route("PUT", "/sdc/ums/user/password") {
            if (user.password != s("oldPassword")) throw ApiError(1003, "原密码错误")
            user.password = need("newPassword")
            env(null)
        }
        route("PUT", "/sdc/ums/user/password/reset", open = true) {
            val mobile = need("mobile")
            val u = store.account(mobile) ?: throw ApiError(1001, "该手机号未注册")
            checkSms(mobile, 1, need("code"))
            u.password = need("password")
            store.sessions.values.removeAll { it == u.id }
            env(null)
        }
        route("GET", "/sdc/ums/organization/info") { userInfo(user) }
        route("GET", "/sdc/ums/organization/intro") { userInfo(user) }
        route("GET", "/sdc/ums/certification/result") {
            mapOf("code" to 0, "msg" to "ok", "status" to user.status, "aliPay" to user.aliPay, "orgId" to user.id)
        }
        val putInfo: Call.(Int) -> Any? = { type ->
            user.nickname = need("nickname")
            s("contact")?.let { user.contact = it }; s("email")?.let { user.email = it }; s("introduction")?.let { user.introduction = it }
            if (type == 1) user.orgName = need("fullName")
            user.type = type
            if (user.status == 2 || user.status == 4) user.licenses.clear()
            env(null)
        }
        route("PUT", "/sdc/ums/organizations/person") { putInfo(0) }
        route("PUT", "/sdc/ums/organizations/org") { putInfo(1) }
        route("GET", "/sdc/ums/users/profile/auth") {
            val u = user
            slot(header("Content-MD5")) { id -> u.profileId = id; u.profile = store.fileUrl(id) }.let { env(it) }
        }
        route("GET", "/sdc/ums/organizations/paperwork/auth") {
            val u = user; val type = qi("type", -1)
            if (type !in 0..4) throw ApiError(1400, "证件类型无效")
            if (u.status == 0 || u.status == 1) throw ApiError(1409, if (u.status == 0) "资料已认证" else "资料审核中")
            if (q("org") == "1") u.type = 1
            env(slot(header("Content-MD5")) { id -> u.licenses[type] = id; store.checkPapers(u) })
        }
        route("POST", "/sdc/ops/bind/alipay") {
            val code = need("auth_code")
            user.aliPending = true; user.aliNick = "支付宝用户" + code.takeLast(4); user.aliAvatar = store.imageUrl("alipay-${user.id}")
            mapOf("code" to 0, "msg" to "ok", "avatar" to user.aliAvatar, "nick_name" to user.aliNick)
        }
        route("PUT", "/sdc/ums/user/alipay") {
            if (!user.aliPending && user.aliPay != 0) throw ApiError(1409, "请先完成支付宝授权")
            user.aliPay = 0; user.aliPending = false
            env(null)
        }
        route("GET", "/sdc/ums/following/count") { mapOf("code" to 0, "msg" to "ok", "follower_count" to user.followers) }
        route("PUT", "/sdc/cps/feedback") {
            val id = store.newId("fb")
            store.feedback.add(id to need("content"))
            val images = body["images"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: listOf()
            env(mapOf("id" to id, "status" to "received", "images" to images.map { slot(it) { } }))
        }
        route("GET", "/sdc/cps/version/updatedetect", open = true) {
            val up = store.upgrade; val current = q("current") ?: "0"
            env(mapOf("serverLatestVersion" to up.serverLatest, "clientLatestVersion" to up.latest,
                "requireUpdate" to versionLess(current, up.minimum), "serverDescription" to up.serverDescription,
                "clientDescription" to up.description, "apkDownalodUrl" to store.fileUrl(up.apkName),
                "apkSize" to (store.files[up.apkName]!!.size + 1023) / 1024))
        }
    }

    // ---- subjects, catalogs, sections, authors, share codes ----

    private fun saveSubject(c: Call, id: String?): Any? {
        val now = System.currentTimeMillis()
        val s = if (id == null) Subject(store.newId("s"), c.user.id, now) else store.ownedSubject(c.user, id)
        if (store.audits.values.any { it.subjectId == s.id && it.status == 0 }) throw ApiError(1409, "课程正在审核中")
        c.s("Title")?.let { s.title = it }; c.s("Category")?.let { s.category = it }; c.s("Introduction")?.let { s.introduction = it }
        c.body["Teachers"]?.takeIf { it.isJsonArray }?.let { t -> s.teachers = t.asJsonArray.map { it.asString } }
        c.i("Type")?.let { s.type = it }; c.i("CatalogType")?.let { s.catalogType = it }
        c.i("PurchaseWay")?.let { s.purchaseWay = it; s.price = if (it == 0) c.i("Price") ?: s.price else 0 }
        s.auditStatus = 1
        store.subjects[s.id] = s
        val audit = Audit(store.newId("a"), s.id, now, now + store.stepMillis)
        store.audits.values.removeAll { it.subjectId == s.id && it.status != 0 }
        store.audits[audit.id] = audit
        val md5 = c.header("Content-MD5")
        return env(when {
            md5 != null && (id == null || c.b("UpdateCover") || c.b("UpdateSubjectCover")) ->
                slot(md5) { f -> s.coverId = f; s.cover = store.fileUrl(f) }
            id == null -> noUpload
            else -> null
        })
    }

    private fun subjects() {
        route("POST", "/sdc/vodproxy/subject") { saveSubject(this, s("ID")) }
        route("PUT", "/sdc/vodproxy/subject") { saveSubject(this, need("Id")) }
        route("GET", "/sdc/vodproxy/category/tree") {
            fun node(c: Category): Map<String, Any?> = mapOf("Id" to c.id, "Name" to c.name, "Children" to c.children.map { node(it) })
            mapOf("Code" to 0, "Message" to "ok", "Root" to store.categories.map { node(it) })
        }
        route("GET", "/sdc/vodproxy/author/subject") {
            val status = q("status")?.toIntOrNull()
            val list = store.subjects.values.filter { it.owner == user.id && (status == null || it.shelf == status) }.sortedByDescending { it.created }
            mapOf("Code" to 0, "Message" to "ok", "Total" to list.size, "SubjectList" to list.page(qi("pageNo", 1), 10).map { subjectJson(it) })
        }
        route("GET", "/sdc/vodproxy/subject/introduce") {
            subjectJson(store.ownedSubject(user, q("id"))) + mapOf("Code" to 0, "Message" to "ok")
        }
        route("GET", "/sdc/vodproxy/subject/catalog") {
            val s = store.ownedSubject(user, q("id"))
            val page = q("page")?.toIntOrNull()
            val chapters = store.chapters.values.filter { it.subjectId == s.id }.sortedBy { it.index }
            val flat = sectionsOf(s.id, null)
            env(mapOf("isPurchase" to false, "catalogType" to s.catalogType,
                "sections" to (if (page == null || s.catalogType != 1) flat else flat.page(page, 20)).map { sectionJson(it) },
                "catalog" to (if (page == null || s.catalogType != 0) chapters else chapters.page(page, 20)).map { ch ->
                    mapOf("id" to ch.id, "title" to ch.title, "subjectId" to ch.subjectId, "index" to ch.index.toString(),
                        "sections" to sectionsOf(s.id, ch.id).map { sectionJson(it) }, "Status" to false)
                }))
        }
        route("PUT", "/sdc/vodproxy/subject/chapter") {
            val s = store.ownedSubject(user, need("subjectId"))
            val next = (store.chapters.values.filter { it.subjectId == s.id }.maxOfOrNull { it.index } ?: 0) + 1
            val ch = Chapter(store.newId("c"), s.id, need("title"), i("index")?.takeIf { it > 0 } ?: next)
            store.chapters[ch.id] = ch
            env(mapOf("id" to ch.id))
        }
        route("DELETE", "/sdc/vodproxy/subject/chapter") {
            val ch = ownedChapter(user, q("id") ?: "")
            store.chapters.remove(ch.id); store.sections.values.removeAll { it.chapterId == ch.id }
            env(null)
        }
        route("POST", "/sdc/vodproxy/subject/chapter") { ownedChapter(user, need("id")).title = need("title"); env(null) }
        route("GET", "/sdc/vodproxy/subject/videos") {
            val s = store.ownedSubject(user, q("id"))
            env(mapOf("videoIds" to store.sections.values.filter { it.subjectId == s.id }.map { it.videoId }.distinct()))
        }
        route("GET", "/sdc/vodproxy/subject/sections") {
            val s = store.ownedSubject(user, q("subjectId"))
            val chapter = q("chapterId")?.let { ownedChapter(user, it).id }
            env(sectionsOf(s.id, chapter).map { sectionJson(it) })
        }
        route("POST", "/sdc/vodproxy/subject/section") { ownedSection(user, need("id")).name = need("name"); env(null) }
        route("DELETE", "/sdc/vodproxy/subject/section") { store.sections.remove(ownedSection(user, q("id") ?: "").id); env(null) }
        route("PUT", "/sdc/vodproxy/subject/section") {
            val chapter = s("chapterId")?.let { ownedChapter(user, it) }
            val s = store.ownedSubject(user, chapter?.subjectId ?: need("subjectId"))
            var index = sectionsOf(s.id, chapter?.id).maxOfOrNull { it.index } ?: 0
            for (x in list("sections")) {
                val v = ownedVideo(user, x["videoId"]?.asString ?: "")
                if (v.status != "success") throw ApiError(1409, "视频《${v.name}》尚未转码完成")
                val name = x["name"]?.takeUnless { it.isJsonNull }?.asString ?: v.name
                val sec = Section(store.newId("x"), s.id, chapter?.id, name, x["coverUrl"]?.takeUnless { it.isJsonNull }?.asString ?: "", v.id, ++index)
                store.sections[sec.id] = sec
            }
            env(null)
        }
        route("POST", "/sdc/vodproxy/subject/status") {
            val s = store.ownedSubject(user, need("id"))
            when (i("status")) {
                1 -> {
                    if (s.auditStatus != 0) throw ApiError(1409, if (s.auditStatus == 1) "课程正在审核中" else "课程审核未通过")
                    s.shelf = 1; store.audits.values.removeAll { it.subjectId == s.id && it.status == 1 }
                }
                0 -> s.shelf = 2
                else -> throw ApiError(1400, "状态无效")
            }
            env(null)
        }
        route("POST", "/sdc/vodproxy/subject/audit") {
            val a = store.audits[need("id")] ?: throw ApiError(1404, "审核记录不存在")
            val subject = store.ownedSubject(user, a.subjectId)
            if (i("status") != 2) throw ApiError(1400, "状态无效")
            if (a.status != 0) throw ApiError(1409, "审核已结束")
            a.status = 2; a.message = s("message") ?: ""; subject.auditStatus = 2
            env(null)
        }
        route("GET", "/sdc/vodproxy/author/audits") {
            val status = qi("status")
            val list = store.audits.values.filter { it.status == status && store.subjects[it.subjectId]?.owner == user.id }.sortedByDescending { it.created }
            env(mapOf("count" to list.size, "subjectAudit" to list.page(qi("pageNo", 1), 10).map { a ->
                subjectFields(store.subjects[a.subjectId]!!) + mapOf("Id" to a.id, "SubjectId" to a.subjectId, "Message" to a.message, "Time" to Store.time(a.created))
            }))
        }
        route("POST", "/sdc/vodproxy/teacher") {
            val a = Author(store.newId("t"), user.id, need("name"), s("resume") ?: "", System.currentTimeMillis())
            store.authors[a.id] = a
            env(slot(header("Content-MD5")) { f -> a.profileId = f; a.profileUrl = store.fileUrl(f) })
        }
        route("PUT", "/sdc/vodproxy/teacher") {
            val a = ownedAuthor(user, need("id"))
            a.name = need("name"); a.resume = s("resume") ?: a.resume; a.updateTime = System.currentTimeMillis()
            env(if (b("updateProfile")) slot(header("Content-MD5")) { f -> a.profileId = f; a.profileUrl = store.fileUrl(f) } else null)
        }
        route("DELETE", "/sdc/vodproxy/teacher/{id}") {
            val a = ownedAuthor(user, args[0])
            store.subjects.values.find { a.id in it.teachers }?.let { throw ApiError(1409, "作者已关联课程《${it.title}》") }
            store.authors.remove(a.id)
            env(null)
        }
        route("GET", "/sdc/vodproxy/teacher/list") {
            val list = store.authors.values.filter { it.owner == user.id }.sortedByDescending { it.createTime }
            env(mapOf("count" to list.size, "teachers" to list.page(qi("pageNo", 1), 10).map { authorJson(it) }))
        }
        route("PUT", "/sdc/vodproxy/subject/sharecode") {
            val s = store.ownedSubject(user, need("subjectId"))
            val count = i("count") ?: 0; val days = i("time") ?: 0
            if (count !in 1..100) throw ApiError(1400, "分享码数量应为 1-100")
            if (days == 0 || days < -1) throw ApiError(1400, "有效期无效")
            val now = System.currentTimeMillis() / 1000
            val made = (1..count).map {
                var code: String
                do code = (1..8).map { ALPHABET.random() }.joinToString("") while (store.shareCodes.values.any { it.code == code })
                ShareCode(store.newId("sc"), s.id, code, now, if (days == -1) 1L else now + days * 86_400L).also { store.shareCodes[it.id] = it }
            }
            env(made.map { it.code })
        }
        route("GET", "/sdc/vodproxy/subject/sharecode/list") {
            val now = System.currentTimeMillis() / 1000
            val valid = { c: ShareCode -> c.expireTime == 1L || c.expireTime > now }
            val list = store.shareCodes.values.filter { store.subjects[it.subjectId]?.owner == user.id }.filter {
                when (qi("type")) { 1 -> !it.used && valid(it); 2 -> it.used; 3 -> !it.used && !valid(it); else -> true }
            }.sortedByDescending { it.createTime }
            mapOf("Code" to 0, "Message" to "ok", "Total" to list.size, "SubjectShareCodes" to list.page(qi("pageNo", 1), qi("pageSize", 10)).map {
                mapOf("id" to it.id, "subjectName" to (store.subjects[it.subjectId]?.title ?: ""), "code" to it.code,
                    "createTime" to it.createTime, "expireTime" to it.expireTime, "use" to it.used, "checked" to false)
            })
        }
        route("GET", "/sdc/vodproxy/subject/purchase/count") {
            mapOf("Code" to 0, "Message" to "ok", "Count" to store.subjectPurchases(user.id).size)
        }
    }

    // ---- videos, docs, live room, files ----

    private fun media() {
        route("GET", "/sdc/fms/videos/auth") {
            val size = q("size")?.toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(1400, "文件大小无效")
            val v = Video(store.newId("v"), user.id, q("name")?.takeIf { it.isNotBlank() } ?: throw ApiError(1400, "缺少视频名称"), size, System.currentTimeMillis())
            store.videos[v.id] = v
            env(slot(header("Content-MD5"), size, v.id) { f ->
                if (store.videos[v.id] === v) { v.fileId = f; v.status = "transcoding"; v.due = System.currentTimeMillis() + store.stepMillis }
            })
        }
        route("PUT", "/sdc/fms/videos/{id}") { ownedVideo(user, args[0]).name = need("name"); env(null) }
        route("DELETE", "/sdc/fms/videos/{id}") {
            val v = ownedVideo(user, args[0])
            if (store.sections.values.any { it.videoId == v.id }) throw ApiError(1409, "视频已绑定到课程，请先移除小节")
            store.videos.remove(v.id); store.files.remove(v.fileId)
            env(null)
        }
        route("PATCH", "/sdc/fms/videos/{id}/status") {
            val v = ownedVideo(user, args[0])
            if (v.status != "uploading") throw ApiError(1409, "视频已上传完成")
            store.videos.remove(v.id)
            env(null)
        }
        val videoPage: Call.(String?) -> Any? = { status ->
            val list = store.videos.values.filter { it.owner == user.id && (status == null || it.status == status) }.sortedByDescending { it.created }
            env(mapOf("page" to qi("page", 1), "size" to 10, "total" to list.size, "data" to list.page(qi("page", 1), 10).map { videoJson(it) }))
        }
        route("GET", "/sdc/fms/videos") { videoPage(q("status")) }
        route("GET", "/sdc/fms/videos/binding") { videoPage("success") }
        route("GET", "/sdc/fms/videos/{id}/quality") {
            env(if (ownedVideo(user, args[0]).status == "success") QUALITIES else listOf<String>())
        }
        route("GET", "/sdc/fms/videos/{id}/url") {
            val v = ownedVideo(user, args[0])
            if (v.status != "success") throw ApiError(1425, "视频尚未就绪")
            val quality = q("quality") ?: "smooth"
            if (quality !in QUALITIES) throw ApiError(1400, "清晰度无效")
            q("subject_id")?.let { sid -> store.events.add(Event(store.ownedSubject(user, sid).id, "play", "android", System.currentTimeMillis())) }
            env(mapOf("videoId" to v.id, "name" to v.name, "duration" to 0,
                "playUrl" to "$baseUrl/media/${v.id}/$quality.mp4"))
        }
        route("GET", "/sdc/fms/docs") { env(store.docs.values.filter { it.owner == user.id }.map { docJson(it) }) }
        route("GET", "/sdc/fms/docs/{id}") { env(docJson(ownedDoc(user, args[0]))) }
        route("DELETE", "/sdc/fms/docs/{id}") { store.docs.remove(ownedDoc(user, args[0]).id); env(null) }
        route("GET", "/sdc/lms/rooms/cover/auth") {
            val r = room(user.id)
            env(slot(header("Content-MD5")) { f -> r.coverId = f; r.cover = store.fileUrl(f) })
        }
        route("GET", "/sdc/lms/rooms/{id}/cover") {
            if (args[0] != user.id) throw ApiError(1403, "无权操作该直播间")
            val r = room(user.id)
            env(mapOf("coverId" to r.coverId, "cover" to r.cover, "ppts" to store.docs.values.filter { it.owner == user.id }.map { docJson(it) }))
        }
        route("GET", "/sdc/lms/streams/url") {
            val title = q("title")?.takeIf { it.isNotEmpty() } ?: throw ApiError(1400, "请输入直播标题")
            val quality = q("quality")?.takeIf { it.isNotBlank() } ?: throw ApiError(1400, "请选择清晰度")
            val ppt = q("ppt") ?: ""
            if (ppt.isNotEmpty()) ownedDoc(user, ppt)
            val r = room(user.id)
            r.title = title; r.quality = quality; r.ppt = ppt
            env(mapOf("rtmp" to "rtmp://127.0.0.1:${server.port}/live/${user.id}?quality=$quality"))
        }
        route("GET", "/sdc/lms/rooms/{id}/users") {
            val members = live[args[0]]?.values?.filter { it != args[0] }?.distinct() ?: listOf()
            val online = live[args[0]]?.size ?: 0
            env(mapOf("page" to qi("page", 1), "size" to qi("size", 10), "total" to members.size,
                "data" to members.page(qi("page", 1), qi("size", 10)).map { barrage(it, "user", "", online) }))
        }
        route("POST", "/upload/{id}", open = true) { upload(this) }
        route("GET", "/files/{id}", open = true) {
            val data = store.files[args[0]] ?: return@route error(404, "no such file", 404)
            bytes(data, if (args[0].endsWith(".apk")) "application/vnd.android.package-archive" else "application/octet-stream")
        }
        route("GET", "/img/{name}", open = true) { bytes(PNG, "image/png") }
        route("GET", "/media/{id}/{quality}", open = true) {
            val v = store.videos[args[0]]?.takeIf { it.status == "success" } ?: return@route error(404, "no such video", 404)
            bytes(store.files[v.fileId] ?: ByteArray(0), "video/mp4")
        }
    }

    /** One POST to an upload place: the whole file, or one part "bytes a-b/total" (201 until every byte is in, then 200). */
    private fun upload(c: Call): MockResponse {
        val slot = store.slots[c.args[0]] ?: return error(404, "upload place unknown or already filled", 404)
        if (c.header("Authorization") != slot.authorization || c.header("Bmi-Expires") != slot.expires.toString()) return error(403, "bad upload credentials", 403)
        if (System.currentTimeMillis() / 1000 > slot.expires) return error(403, "upload place expired", 403)
        if ((c.header("Content-MD5") ?: "") != slot.md5) return error(400, "Content-MD5 differs from the one announced", 400)
        val data = c.req.body.clone().readByteArray()
        val range = c.header("X-Content-Range")
        val whole: ByteArray
        if (range == null) {
            if (slot.size != null && slot.size != data.size.toLong()) return error(400, "size differs from the one announced", 400)
            if (slot.md5.isNotEmpty() && slot.md5 != Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("MD5").digest(data)))
                return error(400, "Content-MD5 does not match the file sent", 400)
            whole = data
        } else {
            val m = Regex("bytes (\\d+)-(\\d+)/(\\d+)").matchEntire(range.trim()) ?: return error(400, "bad X-Content-Range", 400)
            val (from, to, total) = m.groupValues.drop(1).map { it.toLong() }
            if (to - from + 1 != data.size.toLong() || to >= total || (slot.size != null && slot.size != total)) return error(400, "part does not match its range", 400)
            slot.parts[from] = data
            var covered = 0L
            for ((start, part) in slot.parts) { if (start > covered) break; covered = maxOf(covered, start + part.size) }
            if (covered < total) return json(mapOf("code" to 0, "message" to "part stored", "result" to mapOf("received" to covered, "total" to total)), 201)
            whole = ByteArray(total.toInt())
            for ((start, part) in slot.parts) System.arraycopy(part, 0, whole, start.toInt(), minOf(part.size.toLong(), total - start).toInt())
        }
        store.files[slot.id] = whole
        store.slots.remove(slot.id)
        slot.onDone(slot.id)
        return json(env(mapOf("fileId" to slot.id, "url" to store.fileUrl(slot.id), "size" to whole.size)))
    }

    // ---- money and statistics ----

    private fun business() {
        route("GET", "/sdc/ops/bill") {
            val month = q("date") ?: ""; val size = qi("size", 20)
            val fmt = SimpleDateFormat("yyyy-MM")
            val list = store.subjectPurchases(user.id).filter { fmt.format(Date(it.time)) == month }.sortedByDescending { it.time }
            mapOf("code" to 0, "msg" to "ok", "total_page" to (list.size + size - 1) / maxOf(size, 1), "total_order" to list.size,
                "total_amount" to list.sumOf { it.amount.toDouble() }, "bills" to list.page(qi("page", 1), size).map { p ->
                    val s = store.subjects[p.subjectId]!!
                    mapOf("id" to p.id, "orderId" to "SDC" + SimpleDateFormat("yyyyMMdd").format(Date(p.time)) + p.id.drop(1),
                        "userId" to "c" + Integer.toHexString(p.consumer.hashCode()), "subjectId" to s.id, "consumer" to p.consumer,
                        "cover" to s.cover, "title" to s.title, "price" to p.price, "amount" to p.amount, "method" to p.method,
                        "status" to 1, "time" to Store.time(p.time))
                })
        }
        route("GET", "/sdc/ops/bill/total") {
            mapOf("code" to 0, "msg" to "ok", "total" to store.subjectPurchases(user.id).sumOf { it.amount.toDouble() })
        }
        route("GET", "/sdc/ops/order/statistics") {
            val day = SimpleDateFormat("yyyy-MM-dd")
            val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000L))
            val all = store.subjectPurchases(user.id)
            mapOf("code" to 0, "message" to "ok", "yestoday" to all.count { day.format(Date(it.time)) == yesterday }, "total" to all.size)
        }
        route("GET", "/sdc/dss/subject/{type}/{subjectId}/single") {
            val s = store.ownedSubject(user, args[1])
            val start = q("start")?.toLongOrNull() ?: 0; val stop = q("stop")?.toLongOrNull() ?: (System.currentTimeMillis() / 1000)
            env(store.statistics(args[0], s.id, start, stop).mapIndexed { i, (field, value) ->
                mapOf("_start" to start.toString(), "_stop" to stop.toString(), "subjectId" to s.id, "table" to i, "_field" to field, "_value" to value)
            })
        }
        route("GET", "/sdc/dss/subject/subject/{subjectId}/multiple") {
            val s = store.ownedSubject(user, args[0])
            val start = q("start")?.toLongOrNull() ?: throw ApiError(1400, "缺少 start"); val stop = q("stop")?.toLongOrNull() ?: throw ApiError(1400, "缺少 stop")
            val step = when (q("duration")) { "1h" -> 3600L; "1d" -> 86_400L; else -> throw ApiError(1400, "duration 应为 1h 或 1d") }
            val buckets = (0 until ((stop - start + step - 1) / step).coerceIn(0, 1000)).map { start + it * step }
            env(Store.TREND_FIELDS.flatMap { field ->
                buckets.mapIndexed { i, from ->
                    val to = minOf(from + step, stop)
                    val value = store.statistics("subject", s.id, from, to).first { it.first == field }.second
                    mapOf("_start" to from.toString(), "_stop" to to.toString(), "subjectId" to s.id, "table" to i, "_field" to field, "_value" to value)
                }
            })
        }
        route("GET", "/sdc/notify/user/announces") { messages(null, this) }
        route("GET", "/sdc/notify/user/notifies") { messages(user.id, this) }
    }

    // ---- live-room chat ----

    private fun barrage(member: String, type: String, message: String, online: Int): Map<String, Any> {
        val u = store.accounts[member]
        return mapOf("type" to type, "online" to online, "message" to message, "nickname" to (u?.nickname ?: member),
            "profile" to (u?.profile ?: store.imageUrl("guest")), "userId" to (u?.id ?: ""))
    }

    private fun websocket(req: RecordedRequest): MockResponse {
        val url = req.requestUrl!!
        val roomId = url.queryParameter("roomid") ?: ""
        val member = synchronized(store) {
            sessionUser(req)?.id ?: url.queryParameter("userid")?.takeIf { store.accounts.containsKey(it) }
        } ?: "游客" + (1000 + java.util.Random().nextInt(9000))
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(store) { live.getOrPut(roomId) { LinkedHashMap() }[webSocket] = member }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val line = text.trim()
                if (line.isEmpty()) return   // the app's heartbeat
                synchronized(store) {
                    val sockets = live[roomId] ?: return
                    val frame = gson.toJson(barrage(member, "message", line, sockets.size))
                    sockets.keys.forEach { it.send(frame) }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                leave(webSocket); webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = leave(webSocket)

            private fun leave(webSocket: WebSocket) = synchronized(store) { live[roomId]?.remove(webSocket); Unit }
        })
    }

    companion object {
        private const val COOKIE = "SDCSESSION"
        private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val QUALITIES = listOf("smooth", "standard", "high")
        private val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
