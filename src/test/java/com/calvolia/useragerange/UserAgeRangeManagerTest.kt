/*
 * Checks the two age-signal calls of UserAgeRangeManager. Each one answers once through
 * UserAgeRangeCallback with a status and a detail string. answer() runs a call against a recording
 * proxy and waits for that callback.
 */
package com.calvolia.useragerange

import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserAgeRangeManagerTest {
    private fun answer(call: (UserAgeRangeProxy) -> Unit): List<Any?> {
        val unity = ProxyCalls()
        call(unity.of(UserAgeRangeProxy::class.java))
        return unity.await("UserAgeRangeCallback")
    }

    @Test
    fun theFakeSignalOfAgesZeroToTwelveIsGatedByItsLowerBound() {
        // The fake signal covers ages zero to twelve, so a lower bound of 13 or even 1 is denied
        // as under_age. Of the three bounds tried, only 0 is granted, with an empty detail.
        assertEquals(listOf("Denied", "under_age"), answer { UserAgeRangeManager.getFakeAgeSignal(13, it) })
        assertEquals(listOf("Denied", "under_age"), answer { UserAgeRangeManager.getFakeAgeSignal(1, it) })
        assertEquals(listOf("Granted", ""), answer { UserAgeRangeManager.getFakeAgeSignal(0, it) })
    }

    @Test
    fun theRealSignalIsDeclinedWithItsErrorCodeWithoutThePlayStore() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Without the Play Store the real request fails. The status is Declined and the detail is
        // the error code as a string, here -2.
        assertEquals(listOf("Declined", "-2"), answer { UserAgeRangeManager.getAgeSignal(13, it) })
    }
}
