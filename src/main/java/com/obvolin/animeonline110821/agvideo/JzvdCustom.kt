package com.obvolin.animeonline110821.agvideo

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/** The native player of Web2Activity. */
class JzvdCustom : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
