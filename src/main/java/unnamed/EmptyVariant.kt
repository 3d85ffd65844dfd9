/*
 * Declares EmptyVariant, a BaseVariant subclass that adds no members.
 */
package unnamed

class EmptyVariant: BaseVariant()
