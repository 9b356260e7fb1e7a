// Stand-in for the app's backend server (outside, can't be had here): the data it keeps in memory (a fresh
// one from seed.json), what moves on with time (videos, subject and certification audits), and statistics.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ApiError(val code: Int, message: String) : Exception(message)

class Account(val id: String, val mobile: String, var country: String, var password: String) {
    var nickname = "用户" + mobile.takeLast(4)
    var type = 0; var orgName = ""; var contact = ""; var email = ""; var introduction = ""
    var profileId = ""; var profile = ""
    var status = 4; var reason = ""; var certDue = 0L      // 0 approved, 1 in audit, 2 rejected, 4 nothing sent
    val licenses = TreeMap<Int, String>()                  // paperwork type -> file id
    var aliPay = 1; var aliNick = ""; var aliAvatar = ""; var aliPending = false
    var followers = 0
}

class Subject(val id: String, val owner: String, val created: Long) {
    var title = ""; var category = ""; var introduction = ""; var teachers = listOf<String>()
    var type = 0; var catalogType = 0; var purchaseWay = 2; var price = 0; var score = 0f
    var coverId = ""; var cover = ""
    var shelf = 2; var auditStatus = 1                     // shelf 1 on sale, 2 off; audit 0 passed, 1 in audit, 2 failed
}

class Audit(val id: String, val subjectId: String, val created: Long, var due: Long) { var status = 0; var message = "" }
class Chapter(val id: String, val subjectId: String, var title: String, val index: Int)
class Section(val id: String, val subjectId: String, val chapterId: String?, var name: String, val coverUrl: String, val videoId: String, val index: Int)
class Author(val id: String, val owner: String, var name: String, var resume: String, val createTime: Long) {
    var updateTime = createTime; var profileId = ""; var profileUrl = ""
}
class Video(val id: String, val owner: String, var name: String, val size: Long, val created: Long) {
    var status = "uploading"; var fileId = ""; var reason: String? = null; var due = 0L
}
class ShareCode(val id: String, val subjectId: String, val code: String, val createTime: Long, val expireTime: Long) { var used = false }
class Purchase(val id: String, val subjectId: String, val consumer: String, val price: Float, val amount: Float, val method: Int,
               val time: Long, val platform: String, val gender: String, val education: String, val province: String)
class Event(val subjectId: String, val field: String, val platform: String, val time: Long)
class Notice(val id: String, val owner: String?, val content: String, val time: Long, val subjectId: String, val action: String)
class Doc(val id: String, val owner: String, val name: String, val pages: Int, val time: Long)
class Room { var coverId = ""; var cover = ""; var title = ""; var quality = ""; var ppt = "" }
class Category(val id: String, val name: String, val children: List<Category>)
class Upgrade(val latest: String, val minimum: String, val description: String, val serverLatest: String,
              val serverDescription: String, val apkName: String)

/** An upload place handed out by an endpoint: POSTs to /upload/{id} with these credentials fill it. */
class Slot(val id: String, val authorization: String, val md5: String, val expires: Int, val size: Long?, val onDone: (String) -> Unit) {
    val parts = TreeMap<Long, ByteArray>()
}

class Store(val stepMillis: Long) {
    var baseUrl = ""
    val accounts = LinkedHashMap<String, Account>()
    val sessions = HashMap<String, String>()               // cookie value -> account id
    val smsCodes = HashMap<String, Pair<String, Long>>()   // "mobile/type" -> code, expiry
    val lastSms = HashMap<String, String>()
    val categories = ArrayList<Category>()
    val subjects = LinkedHashMap<String, Subject>()
    val audits = LinkedHashMap<String, Audit>()
    val chapters = LinkedHashMap<String, Chapter>()
    val sections = LinkedHashMap<String, Section>()
    val authors = LinkedHashMap<String, Author>()
    val videos = LinkedHashMap<String, Video>()
    val shareCodes = LinkedHashMap<String, ShareCode>()
    val purchases = ArrayList<Purchase>()
    val events = ArrayList<Event>()
    val notices = ArrayList<Notice>()
    val docs = LinkedHashMap<String, Doc>()
    val feedback = ArrayList<Pair<String, String>>()       // id -> content
    val rooms = HashMap<String, Room>()
    val slots = HashMap<String, Slot>()
    val files = HashMap<String, ByteArray>()
    lateinit var upgrade: Upgrade
    private var seq = 1000

    fun newId(prefix: String) = prefix + (++seq)
    fun account(mobile: String) = accounts.values.find { it.mobile == mobile }
    fun fileUrl(fileId: String) = "$baseUrl/files/$fileId"
    fun imageUrl(name: String) = "$baseUrl/img/$name.png"
    fun notify(owner: String?, content: String, subjectId: String, action: String) {
        notices.add(Notice(newId("n"), owner, content, System.currentTimeMillis(), subjectId, action))
    }

    /** Id path "a/b/c" -> name of the leaf, or null when the path is not a full path of the tree. */
    fun categoryName(path: String): String? {
        var level: List<Category> = categories
        var found: Category? = null
        val ids = path.split("/")
        for (id in ids) { found = level.find { it.id == id } ?: return null; level = found.children }
        return if (ids.size == 3 && found != null && found.children.isEmpty()) found.name else null
    }

    fun ownedSubject(user: Account, id: String?): Subject {
        val s = subjects[id] ?: throw ApiError(1404, "课程不存在")
        if (s.owner != user.id) throw ApiError(1403, "无权操作该课程")
        return s
    }

    fun subjectPurchases(owner: String) = purchases.filter { subjects[it.subjectId]?.owner == owner }

    /** Moves timed states on: videos transcoding -> checking -> success, subject audits, certification. */
    fun advance(now: Long = System.currentTimeMillis()) {
        for (v in videos.values) while (v.due in 1..now) {
            if (v.status == "transcoding") { v.status = "checking"; v.due += stepMillis; continue }
            v.due = 0
            if (v.status != "checking") continue
            v.status = "success"
            notify(v.owner, "视频《${v.name}》已转码并通过审核，可以绑定到课程。", "", "video")
        }
        for (a in audits.values) if (a.status == 0 && a.due <= now) {
            val s = subjects[a.subjectId] ?: continue
            val problem = when {
                s.title.isBlank() -> "课程名称为空"
                categoryName(s.category) == null -> "课程分类无效"
                s.introduction.isBlank() -> "课程简介为空"
                s.teachers.isEmpty() || s.teachers.any { authors[it]?.owner != s.owner } -> "课程作者无效"
                s.purchaseWay == 0 && s.price <= 0 -> "付费课程价格无效"
                else -> null
            }
            a.status = if (problem == null) 1 else 2
            a.message = problem ?: ""
            s.auditStatus = if (problem == null) 0 else 2
            notify(s.owner, if (problem == null) "课程《${s.title}》审核通过，可以上架。" else "课程《${s.title}》审核未通过：$problem", s.id, "audit")
        }
        for (u in accounts.values) if (u.status == 1 && u.certDue in 1..now) {
            u.status = 0; u.certDue = 0
            notify(u.id, "资料认证已通过。", "", "certification")
        }
    }

    /** Papers a person (org 0) or an organisation (org 1) must send before the certification audit starts. */
    fun checkPapers(u: Account) {
        val needed = if (u.type == 1) setOf(0, 1, 2, 3, 4) else setOf(0, 1, 2, 4)
        if ((u.status == 2 || u.status == 4) && u.licenses.keys.containsAll(needed)) {
            u.status = 1; u.reason = ""; u.certDue = System.currentTimeMillis() + stepMillis
        }
    }

    /** Counts in [start, stop) (epoch seconds) of one statistics kind for a subject. */
    fun statistics(kind: String, subjectId: String, start: Long, stop: Long): List<Pair<String, Int>> {
        val inRange = { t: Long -> t / 1000 in start until stop }
        val bought = purchases.filter { it.subjectId == subjectId && inRange(it.time) }
        val seen = events.filter { it.subjectId == subjectId && inRange(it.time) }
        fun count(field: String, platforms: Set<String>) = seen.count { it.field == field && it.platform in platforms }
        return when (kind) {
            "subject" -> TREND_FIELDS.map { f -> f to if (f == "buy") bought.size else seen.count { it.field == f } }
            "buyerData" -> listOf(
                "androidPayer" to bought.count { it.platform == "android" }, "androidVisitor" to count("visit", setOf("android")),
                "bachelorBuyer" to bought.count { it.education == "bachelor" }, "doctorBuyer" to bought.count { it.education == "doctor" },
                "femaleBuyer" to bought.count { it.gender == "female" }, "iOSPayer" to bought.count { it.platform == "iOS" },
                "iOSVisitor" to count("visit", setOf("iOS")), "maleBuyer" to bought.count { it.gender == "male" },
                "masterBuyer" to bought.count { it.education == "master" }, "middleBuyer" to bought.count { it.education == "middle" },
                "mobilePlayer" to count("play", setOf("android", "iOS")), "specialistBuyer" to bought.count { it.education == "specialist" },
                "unknownBuyer" to bought.count { it.education !in EDUCATIONS }, "webPayer" to bought.count { it.platform == "web" },
                "webPlayer" to count("play", setOf("web")), "webVisitor" to count("visit", setOf("web")))
            "buyerLocation" -> bought.groupBy { it.province }.map { (p, l) -> p to l.size }
            else -> throw ApiError(1400, "未知的统计类型：$kind")
        }
    }

    fun load(seed: JsonObject) {
        val now = System.currentTimeMillis()
        fun JsonObject.s(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
        fun JsonObject.i(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asInt ?: 0
        fun JsonObject.ago() = now - i("daysAgo") * 86_400_000L - 60_000L
        fun JsonElement?.list(): List<JsonObject> =
            if (this == null || isJsonNull) listOf() else if (isJsonArray) asJsonArray.map { it.asJsonObject } else listOf(asJsonObject)
        fun tree(e: JsonObject): Category = Category(e.s("id"), e.s("name"), e.get("children")?.list()?.map { tree(it) } ?: listOf())
        seed["categories"].list().forEach { categories.add(tree(it)) }
        val u = seed["upgrade"].asJsonObject
        upgrade = Upgrade(u.s("latest"), u.s("minimum"), u.s("description"), u.s("serverLatest"), u.s("serverDescription"), "app-${u.s("latest")}.apk")
        files[upgrade.apkName] = apk(upgrade.latest, u.i("apkKb"))
        seed["announcements"].list().forEach { notices.add(Notice(newId("n"), null, it.s("content"), it.ago(), "", it.s("action"))) }
        val seededSubjects = ArrayList<Subject>()
        for (a in seed["accounts"].list()) {
            val acc = Account(newId("u"), a.s("mobile"), a.s("country"), a.s("password"))
            acc.nickname = a.s("nickname"); acc.type = a.i("type"); acc.orgName = a.s("orgName"); acc.contact = a.s("contact")
            acc.email = a.s("email"); acc.introduction = a.s("introduction"); acc.status = a.i("status")
            acc.aliPay = a.i("aliPay"); acc.aliNick = a.s("aliNick"); acc.followers = a.i("followers")
            acc.profile = imageUrl("avatar-${acc.id}"); acc.aliAvatar = acc.profile
            accounts[acc.id] = acc
            val teachers = a["authors"].list().map { t ->
                Author(newId("t"), acc.id, t.s("name"), t.s("resume"), now).also { it.profileUrl = imageUrl("author-${it.id}"); authors[it.id] = it }.id
            }
            for (e in a["subjects"].list()) {
                val s = Subject(newId("s"), acc.id, now - 90 * 86_400_000L)
                s.title = e.s("title"); s.category = e.s("category"); s.introduction = e.s("introduction"); s.teachers = teachers
                s.purchaseWay = e.i("purchaseWay"); s.price = e.i("price"); s.catalogType = e.i("catalogType")
                s.score = e.get("score")?.asFloat ?: 0f; s.cover = imageUrl("cover-${s.id}"); s.shelf = 1; s.auditStatus = 0
                subjects[s.id] = s; seededSubjects.add(s)
            }
            a["docs"].list().forEach { d -> Doc(newId("d"), acc.id, d.s("name"), d.i("pages"), now).also { docs[it.id] = it } }
            a["videos"].list().forEach { v ->
                Video(newId("v"), acc.id, v.s("name"), v.i("kb") * 1024L, v.ago()).also { it.status = v.s("status"); videos[it.id] = it }
            }
            a["messages"].list().forEach { m -> notices.add(Notice(newId("n"), acc.id, m.s("content"), m.ago(), "", m.s("action"))) }
        }
        for (p in seed["purchases"].list()) {
            val s = seededSubjects[p.i("subject")]
            purchases.add(Purchase(newId("o"), s.id, p.s("consumer"), s.price.toFloat(), p.get("amount").asFloat, p.i("method"),
                p.ago(), p.s("platform"), p.s("gender"), p.s("education"), p.s("province")))
        }
        for (e in seed["events"].list()) repeat(e.i("count")) {
            events.add(Event(seededSubjects[e.i("subject")].id, e.s("field"), e.s("platform"), e.ago()))
        }
    }

    companion object {
        val TREND_FIELDS = listOf("buy", "collection", "comment", "note", "play", "share")
        val EDUCATIONS = setOf("bachelor", "doctor", "master", "middle", "specialist")
        private val TIME = ThreadLocal.withInitial { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
        fun time(millis: Long): String = TIME.get().format(Date(millis))

        /** seed.json beside this file: found from the working directory (project root or below it) or -Dstandin.seed. */
        fun seedFile(): File {
            System.getProperty("standin.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/server/backend/seed.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            throw IllegalStateException("stubs/server/backend/seed.json not found from ${System.getProperty("user.dir")}")
        }

        fun readSeed(): JsonObject = JsonParser.parseString(seedFile().readText()).asJsonObject

        /** A small zip (the shape of an APK) holding the version text, padded to about kb KiB. */
        fun apk(version: String, kb: Int): ByteArray {
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.setLevel(0)
                zip.putNextEntry(ZipEntry("assets/version.txt")); zip.write(version.toByteArray()); zip.closeEntry()
                zip.putNextEntry(ZipEntry("assets/padding.bin")); zip.write(ByteArray(maxOf(0, kb * 1024 - 400))); zip.closeEntry()
            }
            return out.toByteArray()
        }
    }
}
