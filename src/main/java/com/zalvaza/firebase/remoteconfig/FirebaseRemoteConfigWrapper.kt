/*
 * Connects Firebase Remote Config to a Unity-side JavaNativeProxy. initialize applies the minimum
 * fetch interval. fetch downloads and activates values, then reports every key. The first
 * successful fetch registers a real-time listener, which activates each update and reports the
 * changed and removed keys. Every callback is posted through a Handler to the calling thread's
 * Looper, or to the main Looper. If unityProxyListener is null, results are silently dropped.
 */
package com.zalvaza.firebase.remoteconfig

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zalvaza.firebase.remoteconfig.serialization.ConfigEntry
import com.zalvaza.firebase.remoteconfig.serialization.FetchData
import com.zalvaza.firebase.remoteconfig.unityproxy.JavaNativeProxy
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings

object FirebaseRemoteConfigWrapper {
    const val TAG = "FirebaseRemoteConfig"

    /**
     * This value is in seconds. Fetches that don't ignore the cache reuse stored values until this
     * much time has passed.
     */
    private const val defaultMinimumFetchInterval: Long = 3600

    @JvmStatic
    val instance: FirebaseRemoteConfigWrapper = this
    var unityProxyListener: JavaNativeProxy? = null

    //don't start listener service until first fetch
    var firstFetch = true

    fun initialize() {
        initialize(defaultMinimumFetchInterval)
    }

    fun initialize(minimumFetchInterval: Long) {
        Log.i(TAG,"initialize minimumFetchInterval=$minimumFetchInterval")

        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)

        Firebase.remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            this.minimumFetchIntervalInSeconds = minimumFetchInterval
        }).addOnCompleteListener { task ->
            // Reported once the settings task has completed; on failure the default interval
            // stays in force, so fetching still works.
            if (!task.isSuccessful) {
                Log.w(TAG, "Config settings could not be applied", task.exception)
            }
            // InitializeSucceeded is posted even when applying the settings failed.
            handler.post {
                unityProxyListener?.InitializeSucceeded()
            }
        }
    }

    fun addListener() {
        Log.i(TAG,"addListener")

        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        // Callbacks are posted back to this thread, or to the main thread when it has no Looper.
        val handler = Handler(looper)

        Firebase.remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                Log.d(TAG, "Updated keys: " + configUpdate.updatedKeys)

                // Activating first makes remoteConfig.all reflect the update before the keys are
                // compared.
                Firebase.remoteConfig.activate().addOnCompleteListener {
                    var changedEntries = arrayListOf<ConfigEntry>()
                    var removedEntries = arrayListOf<String>()

                    for(key in configUpdate.updatedKeys) {
                        // A key that is missing from the active set after activation counts as
                        // removed. For example, updatedKeys {a, b} with only a present yields
                        // changed [a] and removed [b].
                        val isExisting = Firebase.remoteConfig.all.containsKey(key)

                        if (isExisting) {
                            val value = Firebase.remoteConfig.all[key]
                            val stringVal = value!!.asString()

                            changedEntries.add(ConfigEntry(key, stringVal))
                        }
                        else {
                            removedEntries.add(key)
                        }
                    }

                    // The fetched flag is always true for real-time updates.
                    handler.post {
                        (unityProxyListener)?.UpdateValues(FetchData(true, changedEntries, removedEntries))
                    }
                }
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                Log.w(TAG, "Config update error with code: " + error.code, error)
            }
        })
    }

    fun fetch(ignoreCache: Boolean) {
        Log.i(TAG,"fetch ignoreCache=$ignoreCache")

        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)

        //get the task ready
        var fetchTask : Task<Boolean>
        if(ignoreCache) {
            // An interval of 0 skips the cache for this call only. Activation runs only if the
            // fetch succeeds, so the task's Boolean comes from activate.
            fetchTask = Firebase.remoteConfig.fetch(0).onSuccessTask {
                Firebase.remoteConfig.activate()
            }
        }
        else {
            // This path respects the minimum interval set in initialize.
            fetchTask = Firebase.remoteConfig.fetchAndActivate()
        }

        //start and listen for the completion of the task
        fetchTask.addOnCompleteListener { task ->
            Log.i(TAG,"Firebase Remote Config fetch task.isSuccessful=" + task.isSuccessful)

            // Success can still carry task.result false when activation changed nothing.
            if (task.isSuccessful) {
                var changedEntries = arrayListOf<ConfigEntry>()

                // Every active key is sent, not just the changed ones. removedEntries stays null
                // for full fetches.
                for ((key, value) in Firebase.remoteConfig.all) {
                    val stringVal = value.asString()
                    changedEntries.add(ConfigEntry(key, stringVal))
                }

                Log.i(TAG,"Firebase fetch success")
                handler.post {
                    (unityProxyListener)?.FetchSucceeded(FetchData(task.result, changedEntries, null))
                }

                //don't start listener service until first fetch is done successfully
                if(firstFetch)
                {
                    // The flag is cleared only after a success, so a failed first fetch lets a
                    // later success register the listener.
                    firstFetch = false
                    addListener()
                }
            }
            else {
                handler.post {
                    (unityProxyListener)?.FetchFailed()
                }
            }
        }
    }
}
