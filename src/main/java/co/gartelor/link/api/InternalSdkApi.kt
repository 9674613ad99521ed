package co.gartelor.link.api

import kotlin.annotation.AnnotationRetention

/**
 * Marks APIs that are meant for internal SDK use and are not part of the public surface.
 *
 * Custom annotation (not kotlin.RequiresOptIn), so call sites are not forced to opt in.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalSdkApi
