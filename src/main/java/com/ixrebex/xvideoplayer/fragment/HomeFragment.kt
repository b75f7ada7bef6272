/*
 * Shows a plain text view and offers a start-ad interstitial limited by a per-day show count.
 * onCreate reads two optional string arguments, onCreateView builds the view, and
 * showInterstitialAd reads and writes the count and its date stamp through UserPrefs. That stored
 * state is shared with anything else using those preferences. Before choosing a manager,
 * showInterstitialAd also checks the startAdShown flag on MyApplication, and each show goes to a
 * singleton manager fetched by getInstance.
 */
package com.ixrebex.xvideoplayer.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrebex.xvideoplayer.MyApplication
import com.ixrebex.xvideoplayer.R
import com.ixrebex.xvideoplayer.ads.FacebookInterstitialManager
import com.ixrebex.xvideoplayer.ads.DefaultPriorityStartAdManager
import com.ixrebex.xvideoplayer.ads.HighPriorityStartAdManager
import com.ixrebex.xvideoplayer.ads.MidPriorityStartAdManager
import com.ixrebex.xvideoplayer.util.LogUtil
import com.ixrebex.xvideoplayer.util.UserPrefs

/**
 * A simple [Fragment] subclass.
 */
open class HomeFragment : Fragment() {

    /**
     * Both stay null when the fragment has no arguments or a key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built in code from the host activity rather than inflated from a layout.
        val view = TextView(activity)
        view.setText(R.string.hello_blank_fragment)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the first loaded manager shows, in the order high, mid, default, Facebook. The stored count goes
     * up only after a show.
     */
    fun showInterstitialAd() {
        val isCurrentDate = UserPrefs.isCurrentDate(context)
        var screenAdsShowCount = UserPrefs.getScreenAdsShowCount(context)
        // On a new day the stamp becomes now and the count becomes 0, so a count of 3 left from
        // before no longer blocks shows.
        if (!isCurrentDate) {
            UserPrefs.setCurrentDate(context, System.currentTimeMillis())
            UserPrefs.setScreenAdsShowCount(context, 0)
            screenAdsShowCount = 0
        }
        LogUtil.error(HomeFragmentTag.tag, "isCurrentDate:$isCurrentDate,screenAdsShowCount:$screenAdsShowCount")
        // The `!!` calls throw if the fragment is detached. Any shown condition, including
        // MyApplication.getInstance().startAdShown, skips the ad.
        if (UserPrefs.isVip(context!!) || activity!!.isFinishing || MyApplication.getInstance().startAdShown) return
        // Shows go ahead while the count is 0, 1 or 2. The reset above sets this local value too.
        if (screenAdsShowCount > 2) return

        // When no manager is loaded nothing is written, so the count stays as it was and a later
        // call can try again.
        if (HighPriorityStartAdManager.getInstance().isLoaded) {
            HighPriorityStartAdManager.getInstance().show(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (MidPriorityStartAdManager.getInstance().isLoaded) {
            MidPriorityStartAdManager.getInstance().show(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (DefaultPriorityStartAdManager.getInstance().isLoaded) {
            DefaultPriorityStartAdManager.getInstance().show(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (FacebookInterstitialManager.getInstance().isLoaded) {
            FacebookInterstitialManager.getInstance().show()
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        }
    }
}
