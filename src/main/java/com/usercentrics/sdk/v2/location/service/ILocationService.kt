/*
 * Gives the user's location through getLocation, as a UsercentricsLocation.
 */
package com.usercentrics.sdk.v2.location.service

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

interface ILocationService {
    fun getLocation(): UsercentricsLocation
}
