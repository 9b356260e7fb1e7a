/*
 * Shows one subject's details from the `SubjectInfoModel` held in the activity-scoped
 * `SubjectInfoViewModel`: its title, price and introduction, plus the first teacher's name, resume
 * and round photo. `initView` reads the model once, fills the views and routes both share controls
 * to `onClick`. The share icon only posts to the view model's `onShare`, leaving the share itself
 * to whoever observes it. The share-code label opens `ShareCodeActivity` for this subject.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.info

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.share_code.ShareCodeActivity
import com.talbetix.smdd.b_client.ui.subject_info.SubjectInfoViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class SubjectInfoFragment : BaseVMFragment<SubjectInfoViewModel>(),
    View.OnClickListener {


    /**
     * Scoped to the host activity, so this is the same instance the activity and sibling fragments
     * use. The lazy delegate defers the lookup until first use, after the fragment is attached.
     */
    private val subjectInfoViewModel: SubjectInfoViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory())[SubjectInfoViewModel::class.java]
    }

    /**
     * Assigned in `initView` and read again by `onClick`, so `onClick` relies on `initView` having
     * run first.
     */
    private lateinit var subjectData: SubjectInfoModel

    override fun providerVMClass(): Class<SubjectInfoViewModel> = SubjectInfoViewModel::class.java

    override fun initView() {
        subjectData = subjectInfoViewModel.subjectInfoModel
        requireView().findViewById<TextView>(R.id.subject_title).text = subjectData.title
        // The money prefix is followed by the price when it is positive, otherwise by the free
        // label. For example, price 30 yields money + "30", and price 0 yields money + free.
        requireView().findViewById<TextView>(R.id.subject_price).text =
            "${getString(R.string.money)}${if (subjectData.price > 0) subjectData.price else getString(R.string.free)}"
        // A null introduction leaves the layout's own text in place.
        subjectData.introduction?.let {
            requireView().findViewById<TextView>(R.id.subject_introduction).text = it
        }
        // Only the first teacher is shown; a null or empty list leaves every teacher view
        // untouched.
        subjectData.teacher?.let { list ->
            if (list.size > 0) {
                val authorInfoModel = list[0]
                requireView().findViewById<TextView>(R.id.courseclass_tv_teachername).text =
                    authorInfoModel.name
                requireView().findViewById<TextView>(R.id.courseclass_tv_teacherresume).text =
                    "\t\t\t${authorInfoModel.resume}"
                // Disk and memory caching are both turned off, so the photo is fetched again on
                // each load. The placeholder shows until the circle-cropped image arrives.
                Glide.with(activity!!)
                    .load(authorInfoModel.profileUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(CircleCrop())
                    .placeholder(R.mipmap.default_author_icon)
                    .into(requireView().findViewById(R.id.courseclass_iv_teacherpic))
            }
        }

        requireView().findViewById<ImageView>(R.id.subject_info_share).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.share_code).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            // `postValue` hands the value to the main thread; observers of `onShare` carry out the
            // share.
            R.id.subject_info_share -> subjectInfoViewModel.onShare.postValue(true)
            R.id.share_code -> {
                startActivity(
                    ShareCodeActivity.intentFor(
                        requireContext(),
                        subjectData.title!!,
                        subjectData.id
                    )
                )
            }
            else -> {
            }
        }
    }

    companion object {
        fun newInstance() = SubjectInfoFragment()
    }

    override fun getLayoutResId(): Int = R.layout.subject_info_fragment

}
