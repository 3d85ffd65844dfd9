/*
 * The default type name comes from ClassNames.nameOf of the runtime class.
 */
package unnamed

interface Named {
    val typeName: String
        get() = ClassNames.nameOf(javaClass)
}
