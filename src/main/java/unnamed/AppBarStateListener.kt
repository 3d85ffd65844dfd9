package unnamed

/** Told whether the app bar is shown (scrolled back) or hidden (collapsing). */
interface AppBarStateListener {
    fun onStateChanged(shown: Boolean)
}
