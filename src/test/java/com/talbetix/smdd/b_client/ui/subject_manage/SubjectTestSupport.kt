package com.talbetix.smdd.b_client.ui.subject_manage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Store
import backend.Subject
import com.talbetix.smdd.b_client.allFragments
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.data.repository.SubjectListRepository
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.SubjectListFragment
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit.SubjectPublishFragment
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_publish.SubjectAuditFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The stand-in's data (to put the server in the state that the back office or time left it in, and to read it back). */
internal fun store(): Store = StandIn.server.javaClass.getDeclaredField("store").run { isAccessible = true; get(StandIn.server) as Store }

internal fun <T> onServer(block: Store.() -> T): T = store().let { synchronized(it) { it.block() } }

internal fun demoId(): String = onServer { account(StandIn.DEMO_MOBILE)!!.id }

internal fun subjectNamed(title: String): Subject = onServer { subjects.values.single { it.title == title } }

/** One subject of the demo account as its list shows it (status 1 on the shelf, 2 off). */
internal fun listedSubject(status: Int, title: String): SubjectInfoModel = runBlocking(Dispatchers.IO) {
    (SubjectListRepository().subjectList(status, 1) as Result.Success).data.subjectList.single { it.title == title }
}

/** Runs the main looper's work with its clock moving on (frames, the pagers' delayed page switch, the lists' first load). */
internal fun settle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The lists' buttons and loads share a one-second guard against double taps: the next tap waits it out. */
internal fun pastClickGuard() = Thread.sleep(1010)

/** The list fragment of one type (0 on shelf, 1 off, 2 passed, 3 in audit, 4 failed). */
internal fun FragmentActivity.listTab(type: Int): SubjectListFragment = supportFragmentManager.allFragments()
    .filterIsInstance<SubjectListFragment>().single { it.arguments?.getInt("list_type") == type }

internal fun SubjectListFragment.list(): RecyclerView = requireView().findViewById(R.id.subject_list)

internal fun FragmentActivity.topPager(): ViewPager2 = pagerBeside(R.id.subject_manager_frame_layout)
internal fun FragmentActivity.publishPager(): ViewPager2 = pagerBeside(R.id.subject_publish_frame_layout)
internal fun FragmentActivity.auditPager(): ViewPager2 = pagerBeside(R.id.subject_audit_frame_layout)

private fun FragmentActivity.pagerBeside(container: Int): ViewPager2 = supportFragmentManager.allFragments()
    .filterIsInstance<CommonViewPagerFragment>().single { it.id == container }.requireView().findViewById(R.id.view_pager)

/** The row view at a position (laid out first if it is off screen). */
internal fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    settle(50)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Every view below this one that has the id. */
internal fun View.all(id: Int): List<View> =
    (if (this.id == id) listOf(this) else listOf()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(id) } } ?: listOf())

/** A small picture in the app's cache, as the gallery holds it. */
internal fun picture(name: String, colour: Int): File {
    val file = File(AppContext.cacheDir, "$name.png")
    val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Taps the view that opens the gallery (storage allowed) and picks the file there. */
internal fun Activity.pickPicture(viewId: Int, file: File) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    findViewById<View>(viewId).performClick()
    val gallery = shadowOf(this).nextStartedActivityForResult
    check(gallery.intent.action == Intent.ACTION_GET_CONTENT && gallery.requestCode == 188) { "no gallery opened" }
    shadowOf(this).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** Hands what a screen returned (setResult) to the one that started it. */
internal fun Activity.returnTo(caller: Activity, started: Intent) =
    shadowOf(caller).receiveResult(started, shadowOf(this).resultCode, shadowOf(this).resultIntent)
