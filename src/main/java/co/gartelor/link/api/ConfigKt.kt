/*
 * Marks a Config for the Unity Android bridge in place and returns that same instance.
 */
@file:JvmName("ConfigKt")

package co.gartelor.link.api

import co.gartelor.internal.Platform

fun Config.toUnityBridgeConfig(): Config = apply { sdkPlatform = Platform.UNITY_ANDROID }
