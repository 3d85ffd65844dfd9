package unnamed

/**
 * A view animator that slides its view out and back: toggle moves it out (or reverses a slide
 * back that is running), show brings it back.
 */
interface SlideToggleable {
    fun toggle()

    fun show()
}
