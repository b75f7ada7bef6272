/*
 * Shows one image from a VideoFileData handed over in the fragment arguments, with a top bar of
 * back, download, share, collection and download-record buttons. newInstance packs the arguments,
 * onCreate unpacks them and registers on EventBus, and onViewCreated decides which buttons apply
 * to the image's source. For a local image it posts a 10001 query with the play path, and a 10002
 * reply handled in onEvent sets the collection icon. Button clicks are routed through
 * ControlClickListener by action code, or through the companion object, which posts a
 * DownloadRecordEvent.
 */
package com.obsavel.ijkplayer_ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.obsavel.ijkplayer_ui.bean.VideoFileData
import f.a.c.R
import f.a.c.a1.ShareHelper
import f.a.c.w0.DownloadRecordEvent
import f.a.c.w0.VideoEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class PhotoFragment : Fragment() {

    private val tag = "PhotoFragment"

    /**
     * These fields are null until onCreate reads the arguments; onViewCreated runs later and
     * relies on them being set.
     */
    var videoFile: VideoFileData? = null
    var position: Int? = null
    var count: Int? = null
    var showDownloadRecord: Boolean? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoEvent) {
        when (event.eventType) {
            10002 -> {
                // The event keys "isVideoCollect" and "videoPath" must match what the sender of
                // the 10002 event puts in its bundle.
                val bundle = event.bundle!!
                val setCollect = bundle.getBoolean("isVideoCollect")
                val videoPath = bundle.getString("videoPath")
                // Replies are matched by playPath, so only the fragment showing that file updates
                // its collection icon.
                // A reply that comes while the view is gone is dropped; the new view asks again.
                if (videoFile != null && videoPath == videoFile!!.playPath) {
                    // onViewCreated hides this icon for web and safe images and never shows it
                    // itself, so a local image's icon appears only through this reply.
                    view?.findViewById<ImageView>(R.id.ivVideoCollection)
                            ?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.ivVideoCollection)
                            ?.isSelected = setCollect
                }
            }
            else -> {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All view setup sits inside this block, so with no videoFile the layout keeps its
        // defaults and no click listener is attached.
        videoFile?.let { videoFile ->
            if (showDownloadRecord == true) {
                requireView().findViewById<ImageView>(R.id.ivPhotoDownloadRecord)
                    .visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivPhotoDownloadRecord).visibility = View.GONE
            }

            // uri is preferred over path, so file may be a Uri or a String; Glide and the share
            // handler below accept either.
            val file = videoFile.uri ?: videoFile.path
            if(file is String && file.startsWith("http")) {
                requireView().findViewById<ImageView>(R.id.ivPhotoDownload).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivPhotoShare).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivVideoCollection).visibility = View.GONE
            } else if ( file is String && file.contains(File.separator + "safe" )) {
                requireView().findViewById<ImageView>(R.id.ivPhotoDownload).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivPhotoShare).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivVideoCollection).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivPhotoDownload).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivPhotoShare).visibility = View.VISIBLE

                // The answer comes back asynchronously as a 10002 event, matched in onEvent by
                // this same playPath.
                val bundle = Bundle()
                bundle.putString("videoPath", videoFile.playPath)
                EventBus.getDefault().post(VideoEvent(10001, bundle))
            }

            Glide.with(this@PhotoFragment)
                .load(file)
                .into(requireView().findViewById<PhotoView>(R.id.photoView))
            // Title rules, traced: position 0 or missing hides it; position 3 with count 10 shows
            // "3/10"; count 1 with a non-empty name shows the name; count 0 hides it.
            if (position == null || count == null || position == 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPhotoTitle)
                    .visibility = View.GONE
            } else if (count != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPhotoTitle)
                    .let{ tvPhotoTitle->
                        if(count == 1 && !videoFile?.name.isNullOrEmpty()) {
                            tvPhotoTitle.text = videoFile?.name
                        } else
                            tvPhotoTitle.text = "${position}/$count"

                        tvPhotoTitle.visibility = View.VISIBLE
                    }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvPhotoTitle)
                    .visibility = View.GONE
            }

            // The action codes are read by ControlClickListener: 0 closes the activity, 1 requests
            // a download, 2 toggles the top bar and 3 toggles collection.
            requireView().findViewById<AppCompatImageView>(R.id.ivPhotoBack)
                .setOnClickListener(ControlClickListener(0, this@PhotoFragment))
            requireView().findViewById<ImageView>(R.id.ivPhotoDownload).setOnClickListener(
                ControlClickListener(1, this@PhotoFragment)
            )
            requireView().findViewById<ImageView>(R.id.ivPhotoShare).setOnClickListener {
                when (file) {
                    is Uri -> ShareHelper.share(
                        activity, file, "image/*", "share"
                    )
                    is String -> {
                        ShareHelper.share(
                                activity, file, "share"
                        )
                    }
                    else ->{
                    }
                }
            }
            // The companion object is itself the listener, so every fragment shares one instance.
            requireView().findViewById<ImageView>(R.id.ivPhotoDownloadRecord).setOnClickListener(DownloadRecordClickListener)
            requireView().findViewById<PhotoView>(R.id.photoView)
                .setOnClickListener(ControlClickListener(2, this@PhotoFragment))
            requireView().findViewById<ImageView>(R.id.ivVideoCollection).setOnClickListener(ControlClickListener(3, this@PhotoFragment))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans the fragment's whole life, not its view's, which is why onEvent
        // reaches the view through the nullable view property.
        EventBus.getDefault().register(this)
        videoFile = arguments?.getParcelable("intent_video_photo_data")
        position = arguments?.getInt("intent_video_photo_position", 0)
        count = arguments?.getInt("intent_video_photo_count", 0)
        showDownloadRecord = arguments?.getBoolean("is_Show_Download_Record", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A nested, non-inner class holds no hidden reference to the fragment; target is cast back to
     * PhotoFragment inside each action.
     */
    class ControlClickListener(val action : Int , val target : Any): View.OnClickListener {
        override fun onClick(v: View) {
            when(action) {
                0 ->{
                    (target as PhotoFragment).activity?.finish()
                }
                1 ->{
                    val activity = (target as PhotoFragment).activity
                    // The download request is forwarded only when the host is a
                    // VideoPhotoActivity; in any other host the click does nothing.
                    if (activity is VideoPhotoActivity) {
                        activity.postDownloadEvent()
                    }
                }
                2 -> {
                    val llPhotoTop = (target as PhotoFragment).requireView().findViewById<LinearLayout>(R.id.llPhotoTop)
                    llPhotoTop?.let {
                        // Tapping the photo toggles the top bar between shown and hidden.
                        it.visibility = if(it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
                3 -> {
                    if ((target as PhotoFragment).videoFile != null) {
                        val ivVideoCollection = target.requireView().findViewById<ImageView>(R.id.ivVideoCollection)
                        // The icon is not changed here; the request carries the opposite of the
                        // current state, and the icon only changes when onEvent handles a 10002
                        // event.
                        val isSelected = ivVideoCollection.isSelected
                        val bundle = Bundle()
                        bundle.putString(
                                "videoPath",
                                target.videoFile!!.playPath
                        )
                        bundle.putBoolean("setCollect", !isSelected)
                        EventBus.getDefault().post(VideoEvent(10003, bundle))
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Doubles as the shared download-record click listener and as the holder of the factory
     * method.
     */
    companion object DownloadRecordClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(DownloadRecordEvent())
        }

        /**
         * The argument keys written here must match those onCreate reads; position and count
         * default to 0, which hides the title.
         */
        fun newInstance(
            videoFile: VideoFileData,
            position: Int = 0,
            count: Int = 0,
            showDownloadRecord: Boolean = false
        ): PhotoFragment {
            val args = Bundle()
            args.putParcelable("intent_video_photo_data", videoFile)
            args.putInt("intent_video_photo_position", position)
            args.putInt("intent_video_photo_count", count)
            args.putBoolean("is_Show_Download_Record", showDownloadRecord)

            val fragment = PhotoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
