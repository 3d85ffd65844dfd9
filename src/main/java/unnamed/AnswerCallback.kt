package unnamed

/** Told by the answer list whether the current answers may be submitted. */
interface AnswerCallback {
    fun setSubmitEnabled(enabled: Boolean)
}
