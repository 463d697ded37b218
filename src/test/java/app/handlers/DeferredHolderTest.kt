/*
 * Checks that DeferredHolder equality and hashing follow the instance of the wrapped function.
 */
package app.handlers

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Holders of the same function are equal and hash alike. */
@RunWith(RobolectricTestRunner::class)
class DeferredHolderTest {
    /**
     * Each call builds a new anonymous object, so two calls never give the same function instance
     * and their holders must differ.
     */
    private fun fn() = object : () -> Unit { override fun invoke() {} }

    @Test
    fun equalWhenSameFunction() {
        val f = fn()
        assertEquals(DeferredHolder(f), DeferredHolder(f))
        assertEquals(DeferredHolder(f).hashCode(), DeferredHolder(f).hashCode())
        assertNotEquals(DeferredHolder(f), DeferredHolder(fn()))
        assertNotEquals(DeferredHolder(f), f)
    }
}
