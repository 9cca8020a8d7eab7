package com.obvolin.animeonline110821

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.udbb
import com.obvolin.animeonline110821.model.TabTitle

class TabPagerAdapter(
    fm: FragmentManager,
    private val fragments: MutableList<out Fragment>,
    private val titles: MutableList<TabTitle>
) : udbb(fm, 1) {

    override fun ਫ(position: Int): Fragment {
        return fragments[position]
    }

    override fun ݥ(): Int {
        return fragments.size
    }

    /**
     * A non-empty titles list needs an entry for every fragment position, or indexing throws.
     */
    override fun ა(position: Int): CharSequence? {
        if(titles.isEmpty()){
            return super.ა(position)
        }else{
            val tabTitle = titles[position]
            return tabTitle.title
        }

    }
}
