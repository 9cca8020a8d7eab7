package com.obvolin.animeonline110821.agvideo

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/** The native player of Web2Activity. */
class JzvdCustom : JzvdStd {
    // Jiaozi calls this one by reflection to leave a copy in the player's place while it is full screen.
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
