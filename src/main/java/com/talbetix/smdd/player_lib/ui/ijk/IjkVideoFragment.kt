/*
 * Plays a video through the player view and offers a popup for switching definition. playVideo
 * reads the title, URL and start position from a bundle, starts playback and builds qualityMap,
 * which maps quality keys to display labels. changeQuality needs that map and the qualityList set
 * from outside to fill the popup, and it highlights the label equal to the current definition.
 * Picking an item stores its label in the receiver group's shared values and reports the item's
 * index to videoViewInterface.
 */
package com.talbetix.smdd.player_lib.ui.ijk

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

import com.talbetix.smdd.player_lib.R
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.lib.player_library.ui.ARG_VIDEO_TITLE
import com.lib.player_library.ui.PlayFragment

class IjkVideoFragment : PlayFragment(), OnPlayerEventListener{

    /**
     * Assigned only in initPlayer, so changeQuality throws if it runs before playVideo.
     */
    private lateinit var qualityMap:Map<String,String>

    /**
     * Quality keys in menu order; each key's index becomes its menu item id, which the click
     * handler maps back to the key.
     */
    var qualityList:List<String>? = null

    private  var videoUrl:String? = null

    override fun playVideo(bundle: Bundle) {
        videoTitle = bundle.getString("videoTitle")
        videoUrl = bundle.getString("videoUrl")
        videoProgress = bundle.getInt("videoProgress")
        initPlayer()
    }

    private fun initPlayer(){

        val dataSource = DataSource(videoUrl)
        dataSource.setTitle(videoTitle)
        videoView.setDataSource(dataSource)

        // Passes autoStart to the receivers through the shared group value before playback begins.
        mReceiverGroup.getGroupValue().putBoolean("auto_start_play", autoStart)
        // With a stored progress, playback starts from that position; otherwise it starts from the
        // beginning.
        if(videoProgress!=null){
            videoView.start(videoProgress!!)
        }else{
            videoView.start()
        }
        Log.e("speed","${videoSpeed}")

        hasStart = true

        qualityMap = mapOf(Pair(
            "smooth",getString(R.string.ld)
        ),Pair(
            "standard",getString(R.string.sd)
        ),Pair(
            "high",getString(R.string.hd)
        ),Pair(
            "super",getString(R.string.fhd)
        ),Pair(
            "2k","2K"
        ),Pair(
            "4k","4K"
        ))
    }

    private var popupMenu: PopupMenu? = null


    override fun changeQuality(definition: String) {
        Log.e("definition",definition)
        // An empty definition only closes any open popup; any other value builds a new popup
        // anchored on mDefinition.
        when(definition.length){
            0->{
                popupMenu?.dismiss()
                return
            }
            else->{
                popupMenu = PopupMenu(activity as Context, mDefinition)
                // Without a quality list, the new popup is never shown.
                if(qualityList==null) return
                qualityList!!.forEachIndexed { index, it ->
                    if(TextUtils.equals(qualityMap[it],definition)){
                        popupMenu?.menu?.add(1, index, index, addColor(
                            qualityMap[it].toString(), resources.getColor(R.color.base_theme_color)
                        ))
                    }else{
                        popupMenu?.menu?.add(1, index, index, addColor(
                            qualityMap[it].toString(), resources.getColor(R.color.buttonTextColor)
                        ))
                    }
                }
                popupMenu?.show()
                popupMenu?.setOnMenuItemClickListener(object :  PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        item?.run {
                            mReceiverGroup.getGroupValue().putString(
                                "select_definition",
                                qualityMap[qualityList!![itemId]]
                            )
                            videoViewInterface.onSelectQuality(itemId)
                            return true
                        }
                        return true
                    }
                })
            }
        }
    }

    private fun addColor(char: CharSequence, colorId: Int): SpannableStringBuilder {
        val style = SpannableStringBuilder(char)
        // A value of zero leaves the text without a color span.
        if (colorId != 0) {
            style.setSpan(ForegroundColorSpan(colorId), 0, char.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return style
    }


    companion object{
        /**
         * Only the title goes into the arguments; the URL and progress arrive later through
         * playVideo.
         */
        @JvmStatic
        fun newInstance(videoTitle:String?): IjkVideoFragment {
            val ijkVideoFragment =  IjkVideoFragment()
            val bundle = Bundle()
            bundle.putString(ARG_VIDEO_TITLE,videoTitle)
            ijkVideoFragment.arguments = bundle
            return ijkVideoFragment
        }
    }
}
