/*
 * Pairs an integer icon value with a title string for one tab.
 */
package com.obvolin.animeonline110821.model

data class TabTitle(
    val icon: Int = 0,
    val title: String = ""
)
