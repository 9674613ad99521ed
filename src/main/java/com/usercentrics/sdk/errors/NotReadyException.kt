package com.usercentrics.sdk.errors

/**
 * Thrown by calls that need the loaded settings before Usercentrics is ready.
 */
class NotReadyException : Exception("Usercentrics is not ready: wait for Usercentrics.isReady")
