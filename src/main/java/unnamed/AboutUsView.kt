package unnamed

/** The about-us screen as its presenter sees it. */
interface AboutUsView {
    /** Confirms that a contact detail was copied. */
    fun showToast()
}
