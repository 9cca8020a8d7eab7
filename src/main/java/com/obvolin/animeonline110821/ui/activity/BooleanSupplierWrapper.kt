package com.obvolin.animeonline110821.ui.activity

import kotlin.oa
import kotlin.u195

class BooleanSupplierWrapper(
    private val supplier: oa
) : u195.u765 {
    override fun ၕ(): Boolean {
        // This is an unchecked cast, so a non-Boolean result throws ClassCastException.
        return supplier.ၕ() as Boolean
    }
}
