/*
 * An ImageView whose height always follows its width at a 145:100 ratio, whatever height the
 * layout asks for.
 */
package com.obvolin.animeonline110821.customview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

@SuppressLint("AppCompatCustomView")
class ImageViewCustom(
    context: Context,
    attrs: AttributeSet) :
    ImageView(context, attrs){

    // Height is 1.45 times the measured width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // The height spec is ignored, and integer math truncates: width 200 gives 290, width 101
        // gives 14645/100 = 146.
        setMeasuredDimension(width, width*145/100)
    }


}
