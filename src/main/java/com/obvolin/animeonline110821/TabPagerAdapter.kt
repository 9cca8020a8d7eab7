/*
 * Serves a fixed list of fragments to a ViewPager by position and resumes only the page on screen.
 * Tab titles come from a second list that runs parallel to it.
 */
package com.obvolin.animeonline110821

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obvolin.animeonline110821.model.TabTitle

class TabPagerAdapter(
    fm: FragmentManager,
    private val fragments: MutableList<out Fragment>,
    private val titles: MutableList<TabTitle>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // An empty titles list falls back to the superclass title; otherwise it needs an entry for
        // each fragment, or titles[position] throws.
        if(titles.isEmpty()){
            return super.getPageTitle(position)
        }else{
            return titles[position].title
        }

    }
}
