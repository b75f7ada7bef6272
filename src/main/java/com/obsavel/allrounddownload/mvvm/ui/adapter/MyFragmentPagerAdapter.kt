/*
 * Serves pages from a caller-supplied fragment list to a state-saving ViewPager adapter that
 * resumes only the current page. The overrides keep the pager's pages matched to that list by
 * putting list fragments in place on creation and dropping fragments that are not in it.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

class MyFragmentPagerAdapter(var fragmentManager: FragmentManager, var mFragmentList: List<Fragment>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectvo: Any) {
        val byeFragment = objectvo as Fragment
        // Fragments still in the list go through the base class so their state is kept; any other
        // fragment is removed at once without saving state.
        if (mFragmentList.contains(byeFragment)) {
            super.destroyItem(container, position, objectvo)
        } else {
            fragmentManager.beginTransaction().remove(byeFragment).commitNowAllowingStateLoss()
        }
    }

    override fun getItemPosition(obj: Any): Int {
        val fragment = obj as Fragment
        // A fragment that is not added or no longer listed reports POSITION_NONE, so the pager
        // removes that page.
        return if (fragment.isAdded && mFragmentList.contains(fragment)) {
            mFragmentList.indexOf(fragment)
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val createdFragment = super.instantiateItem(container, position) as Fragment
        val neededFragment = mFragmentList[position]
        // The base class can return a fragment it restored rather than the list's instance; the
        // list's instance is then added to the container and returned instead.
        return if (createdFragment != neededFragment) {
            fragmentManager.beginTransaction().add(container.id, neededFragment)
                .commitNowAllowingStateLoss()
            neededFragment
        } else {
            createdFragment
        }
    }
}
