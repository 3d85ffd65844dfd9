/*
 * Declares DefaultExtension, a concrete BaseExtension that adds no members of its own.
 */
package unnamed

class DefaultExtension : BaseExtension()
