package unnamed

/**
 * Both fields are var, so holders of one instance see each other's changes.
 */
class TabState(
    var currtab: Int,
    var isPlayNew: Boolean,
)
