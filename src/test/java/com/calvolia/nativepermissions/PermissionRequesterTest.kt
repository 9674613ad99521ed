/*
 * Checks that PermissionRequester makes one RequestPermission call on its PermissionProxy for each
 * runtime permission of the given app package, in list order. The sample package's BuildConfig
 * lists two permissions and so gives two calls. This app's own package gives none. An unknown
 * package gives no call and throws nothing.
 */
package com.calvolia.nativepermissions

import com.galrinia.cms2017.ProxyCalls
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {
    private fun requested(appPackage: String): List<Pair<String, List<Any?>>> {
        // A fresh ProxyCalls for each package keeps the recorded calls of one request apart from
        // the next.
        val unity = ProxyCalls()
        PermissionRequester().requestAllPermissions(appPackage, unity.of(PermissionProxy::class.java))
        return unity.calls
    }

    @Test
    fun asksOncePerRuntimePermissionOfTheApp() {
        assertEquals(emptyList<Any>(), requested("com.galrinia.cms2017"))
        assertEquals(listOf("RequestPermission" to listOf("android.permission.CAMERA"), "RequestPermission" to listOf("android.permission.RECORD_AUDIO")),
            requested("com.calvolia.nativepermissions.sample"))
    }

    @Test
    fun aBadPackageNameIsOnlyLogged() {
        assertEquals(emptyList<Any>(), requested("no.such.app"))
    }
}
