package unnamed

/** Told which button of a confirm dialog was pressed (1 = confirm). */
interface ConfirmInterface {
    fun onClick(flag: Int)
}
