package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

/** Receives the page's request to close the in-app screen with a result. */
internal interface InAppScreenCallback {
    fun onClose(result: InAppScreenResult)
}
