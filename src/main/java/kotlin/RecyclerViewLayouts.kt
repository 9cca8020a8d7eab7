/*
 * Shortcuts that give a RecyclerView a vertical or horizontal non-reversed LinearLayoutManager, or
 * a GridLayoutManager with the given span count, using the view's own context.
 */
package kotlin

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setVerticalLinearLayout() {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
}

fun RecyclerView.setHorizontalLinearLayout() {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}


fun RecyclerView.setGridLayout(spanCount: Int) {
    layoutManager = GridLayoutManager(context, spanCount)
}
