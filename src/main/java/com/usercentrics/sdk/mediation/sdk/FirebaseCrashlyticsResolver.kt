/*
 * Gets the Crashlytics singleton by reflection, returning null instead of throwing if the class is
 * absent or getInstance fails.
 */
package com.usercentrics.sdk.mediation.sdk

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun resolveFirebaseCrashlytics(): FirebaseCrashlytics? {
    return try {
        val getInstance = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics")
            .getMethod("getInstance")
        getInstance.invoke(null) as? FirebaseCrashlytics
    } catch (_: Throwable) {
        null
    }
}
