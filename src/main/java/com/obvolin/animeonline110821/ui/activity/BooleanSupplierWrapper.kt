/*
 * Adapts a Supplier<Any?> to BooleanSupplier by casting each supplied value to Boolean; null or
 * non-Boolean values throw.
 */
package com.obvolin.animeonline110821.ui.activity

import java.util.function.BooleanSupplier
import java.util.function.Supplier

class BooleanSupplierWrapper(
    private val supplier: Supplier<Any?>
) : BooleanSupplier {
    override fun getAsBoolean(): Boolean {
        return supplier.get() as Boolean
    }
}
