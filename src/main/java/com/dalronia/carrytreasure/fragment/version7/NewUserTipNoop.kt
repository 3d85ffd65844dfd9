/*
 * A shared function object that does nothing when invoked.
 */
package com.dalronia.carrytreasure.fragment.version7

object NewUserTipNoop : () -> Unit {
    override fun invoke() = Unit
}
