package co.gartelor.internal

/**
 * Keeps the unrecognised action type so it can be reported back.
 */
internal data class UnsupportedAction(
    override val type: String,
) : BaseResult()
