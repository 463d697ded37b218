package app.handlers

import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a () -> Unit as a z0.b_2.a_2 function adapter. Equality and hash follow the wrapped delegate,
 * so two holders of the same delegate are equal.
 */
class DeferredHolder(val deferred: () -> Unit) : z0.b_2.a_2, FunctionAdapter {
    override fun equals(other: Any?):Boolean {
        return if(other is z0.b_2.a_2 && other is FunctionAdapter){
            deferred==other.getFunctionDelegate()
        }else{
            false
        }
    }
    override fun hashCode(): Int {
        return deferred.hashCode()
    }
    override fun getFunctionDelegate(): Function<*> {
        return deferred
    }
}
