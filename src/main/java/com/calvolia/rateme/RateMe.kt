/*
 * Runs the Play in-app review flow for the activity returned by UnityApi. It asks a ReviewManager
 * for review info, launches the review with it, and reports back through the RateMeProxy. Every
 * path ends with a single call to OnReviewFlowFinished: no activity, a failed request, a launch
 * that throws, or a launch that completes either way.
 */
package com.calvolia.rateme

import android.app.Activity
import android.util.Log
import com.zalvaza.UnityApi
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory

object RateMe {
    private const val TAG = "RateMe"

    /**
     * Requests the in-app review flow, and launches the review dialog when data is loaded.
     * Once the review flow finishes or an error occurs, calls the [rateMeProxy].
     */
    @JvmStatic
    fun requestAndLaunchReviewFlow(rateMeProxy: RateMeProxy) {
        // No review can be shown without an activity, so the proxy is told at once that the flow
        // has finished.
        val activity = UnityApi.getCurrentActivity() ?: run {
            Log.e(TAG, "RateMe :: RateMe.requestAndLaunchReviewFlow :: no current activity")
            rateMeProxy.OnReviewFlowFinished()
            return
        }
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { requestTask ->
            if (requestTask.isSuccessful) {
                val reviewInfo = requestTask.result
                val launchTask: Task<Void>
                // launchReviewFlow can throw before any task exists, so the exception is caught
                // here and the proxy still gets its callback.
                try {
                    launchTask = manager.launchReviewFlow(activity, reviewInfo)
                } catch (e: RuntimeException) {
                    Log.e(
                        TAG,
                        "RateMe :: RateMe.requestAndLaunchReviewFlow :: launchReviewFlow failed exception=" + e.javaClass.name + " message=" + e.message
                    )
                    rateMeProxy.OnReviewFlowFinished()
                    return@addOnCompleteListener
                }
                // The proxy is notified when the launch task completes, whether it succeeded or
                // not.
                launchTask.addOnCompleteListener { launchFlowTask ->
                    if (!launchFlowTask.isSuccessful) {
                        Log.e(
                            TAG,
                            "RateMe :: RateMe.requestAndLaunchReviewFlow :: review flow failed exception=" + launchFlowTask.exception?.javaClass?.name + " message=" + launchFlowTask.exception?.message
                        )
                    }
                    rateMeProxy.OnReviewFlowFinished()
                }
            } else {
                val exception = requestTask.exception
                // A ReviewException carries an error code, so that code is logged instead of the
                // message.
                if (exception is ReviewException) {
                    Log.e(
                        TAG,
                        "RateMe :: RateMe.requestAndLaunchReviewFlow :: requestReviewFlow failed errorCode=" + exception.errorCode
                    )
                } else {
                    val errorMessage = exception?.message ?: "Unknown error occurred"
                    val exceptionClass = exception?.javaClass?.name
                    Log.e(
                        TAG,
                        "RateMe :: RateMe.requestAndLaunchReviewFlow :: requestReviewFlow failed exception=" + exceptionClass + " message=" + errorMessage
                    )
                }
                rateMeProxy.OnReviewFlowFinished()
            }
        }
    }
}
