/*
 * Checks a user's age range through Play Age Signals and reports one outcome to a
 * UserAgeRangeProxy as a status string plus a reason. getAgeSignal queries the real service using
 * the current Unity activity's application context, while getFakeAgeSignal feeds a fixed under-age
 * result through a fake manager. Both send a successful result through handleAgeSignalsResult and
 * a failed task through getFailureReason, so callers see the same "Granted", "Denied" or
 * "Declined" values from either path.
 */
package com.calvolia.useragerange

import android.content.Context
import android.util.Log
import com.zalvaza.UnityApi
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager

object UserAgeRangeManager {
    private const val TAG = "UserAgeRangeManager"

    private fun handleAgeSignalsResult(
        ageGate: Int,
        ageSignalsResult: AgeSignalsResult?,
        userAgeRangeProxy: UserAgeRangeProxy
    ) {
        // Compares the lower age bound against ageGate: with ageLower 16 and ageGate 13 the result
        // is Granted, and with ageLower 0 it is Denied with under_age.
        val userAgeLower = ageSignalsResult?.ageLower()

        if (userAgeLower != null) {
            if (userAgeLower >= ageGate) {
                userAgeRangeProxy.UserAgeRangeCallback("Granted", "")
            } else {
                userAgeRangeProxy.UserAgeRangeCallback("Denied", "under_age")
            }
        } else {
            // No lower bound means Declined; the reason is the user status text, or no_age_lower
            // when the result or its status is null.
            val reason = ageSignalsResult?.userStatus()?.toString() ?: "no_age_lower"
            userAgeRangeProxy.UserAgeRangeCallback("Declined", reason)
        }
    }

    /**
     * Play errors yield only the numeric error code; other exceptions yield SimpleName:message,
     * where a null message becomes the text null.
     */
    private fun getFailureReason(exception: Exception): String {
        return if (exception is AgeSignalsException) {
            exception.errorCode.toString()
        } else {
            exception::class.java.simpleName + ":" + exception.message.toString()
        }
    }

    @JvmStatic
    fun getAgeSignal(ageGate: Int, userAgeRangeProxy: UserAgeRangeProxy) {
        // requireContext throws before any task exists when no Unity activity is current, so the
        // proxy then gets no callback.
        val ageSignalsManager: AgeSignalsManager = AgeSignalsManagerFactory.create(requireContext())
        val ageSignalsRequest: AgeSignalsRequest = AgeSignalsRequest.builder().build()
        val task = ageSignalsManager.checkAgeSignals(ageSignalsRequest)

        task.addOnSuccessListener { result ->
            handleAgeSignalsResult(ageGate, result, userAgeRangeProxy)
        }.addOnFailureListener { exception ->
            val reason = getFailureReason(exception)
            Log.i(TAG, "AGE SIGNAL check failed: ${exception.message}")
            userAgeRangeProxy.UserAgeRangeCallback("Declined", reason)
        }
    }

    @JvmStatic
    fun getFakeAgeSignal(ageGate: Int, userAgeRangeProxy: UserAgeRangeProxy) {
        // Builds a fake AgeSignalsResult object.

        // Negative Aged Status Result
        val fakeAgeSignalsResult: AgeSignalsResult = AgeSignalsResult.builder()
            .setUserStatus(5)           // Under-age user status
            .setAgeLower(0)            // Lower bound of the age range
            .setAgeUpper(12)            // Upper bound of the age range
            .setInstallId("fake_under_age_install_id")
            .build()

        // With the fixed lower bound of 0, any ageGate above 0 gives Denied and an ageGate of 0
        // gives Granted.
        val fakeAgeSignalsManager = FakeAgeSignalsManager()
        fakeAgeSignalsManager.setNextAgeSignalsResult(fakeAgeSignalsResult)
        val fakeAgeSignalsRequest: AgeSignalsRequest = AgeSignalsRequest.builder().build()

        val task = fakeAgeSignalsManager.checkAgeSignals(fakeAgeSignalsRequest)
        task.addOnSuccessListener { result ->
            handleAgeSignalsResult(ageGate, result, userAgeRangeProxy)
        }.addOnFailureListener { exception ->
            val reason = getFailureReason(exception)
            Log.e(TAG, "FAKE AGE SIGNAL check failed: ${exception.message}")
            userAgeRangeProxy.UserAgeRangeCallback("Declined", reason)
        }
    }

    private fun requireContext(): Context {
        val activity = UnityApi.getCurrentActivity()
            ?: throw IllegalStateException("Unity activity is null")

        return activity.applicationContext
    }
}
