// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_live

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.laifeng.sopcastsdk.ui.CameraLivingView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.R

/**
 * Each getter calls findViewById on every read, unlike the plugin's synthetic accessors, which
 * store each view in a per-Activity cache after its first lookup, so code reading the same view
 * often walks the view tree each time.
 */
val Activity.live_view: CameraLivingView get() = findViewById(R.id.live_view)
val Activity.back_btn: View get() = findViewById(R.id.back_btn)
val Activity.close_live: View get() = findViewById(R.id.close_live)
val Activity.switch_camera: View get() = findViewById(R.id.switch_camera)
val Activity.start_live: View get() = findViewById(R.id.start_live)
val Activity.ppt_btn: View get() = findViewById(R.id.ppt_btn)
val Activity.left_arrow: View get() = findViewById(R.id.left_arrow)
val Activity.right_arrow: View get() = findViewById(R.id.right_arrow)
val Activity.send_message_btn: View get() = findViewById(R.id.send_message_btn)
val Activity.send_message_text: EditText get() = findViewById(R.id.send_message_text)
val Activity.live_title_text_view: EditText get() = findViewById(R.id.live_title_text_view)
val Activity.user_cover: ImageView get() = findViewById(R.id.user_cover)
val Activity.live_cover: ImageView get() = findViewById(R.id.live_cover)
val Activity.live_title: TextView get() = findViewById(R.id.live_title)
val Activity.room_name: TextView get() = findViewById(R.id.room_name)
val Activity.user_list_title: TextView get() = findViewById(R.id.user_list_title)
val Activity.watch_num: TextView get() = findViewById(R.id.watch_num)
val Activity.countdown_text: TextView get() = findViewById(R.id.countdown_text)
val Activity.live_quality: TextView get() = findViewById(R.id.live_quality)
val Activity.live_docs: TextView get() = findViewById(R.id.live_docs)
val Activity.user_list: RecyclerView get() = findViewById(R.id.user_list)
val Activity.barrage_list: RecyclerView get() = findViewById(R.id.barrage_list)
val Activity.doc_list: ViewPager2 get() = findViewById(R.id.doc_list)
val Activity.refresh_user_list: SmartRefreshLayout get() = findViewById(R.id.refresh_user_list)
val Activity.user_list_layout: View get() = findViewById(R.id.user_list_layout)
val Activity.doc_layout: View get() = findViewById(R.id.doc_layout)
val Activity.live_setting_layout: View get() = findViewById(R.id.live_setting_layout)
val Activity.title_layout: View get() = findViewById(R.id.title_layout)
val Activity.send_message_layout: View get() = findViewById(R.id.send_message_layout)
val Activity.barrage_layout: View get() = findViewById(R.id.barrage_layout)
