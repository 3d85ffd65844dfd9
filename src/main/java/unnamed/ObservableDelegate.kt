/*
 * A property delegate that stores a value and lets subclasses veto or react to writes. setValue
 * asks beforeChange, and only if that returns true stores the new value and calls afterChange.
 */
package unnamed

import kotlin.properties.ReadWriteProperty as ReadWriteDelegate
import kotlin.reflect.KProperty as DelegatedProperty

abstract class ObservableDelegate<V>(initialValue: V) : ReadWriteDelegate<Any?, V> {
    /**
     * Public, so code holding the delegate can read or write it directly without calling either
     * hook.
     */
    var value = initialValue

    open fun beforeChange(property: DelegatedProperty<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: DelegatedProperty<*>, oldValue: V, newValue: V) {}

    override fun getValue(thisRef: Any?, property: DelegatedProperty<*>) = value
    override fun setValue(thisRef: Any?, property: DelegatedProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) return // 若操作不通过则结束

        this.value = value
        afterChange(property, oldValue, value)
    }
}
