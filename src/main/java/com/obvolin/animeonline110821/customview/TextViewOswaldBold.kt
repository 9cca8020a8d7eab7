/*
 * A TextView that replaces any font set in XML with the bundled Oswald bold asset as soon as it is
 * built.
 */
package com.obvolin.animeonline110821.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewOswaldBold(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        applyTypeface()
    }

    /**
     * Each call loads the font file from assets again, creating a new Typeface per view; a missing
     * asset makes inflation throw.
     */
    fun applyTypeface() {
        val typeface =
            Typeface.createFromAsset(context.assets, "fonts/Oswald_Bold.ttf")
        setTypeface(typeface)
    }

}
