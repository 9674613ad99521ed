/*
 * Connects a Unity game to Google Play Games Services v2 for sign-in, achievements, leaderboards
 * and server-side access, using the current Unity activity for every call. Login runs in stages:
 * Authenticate or LogIn first checks whether the player is already authenticated, and if not it
 * may prompt for sign-in and then recheck after a delay. Every path ends in onConnectionSuccess,
 * which fetches the player and fills the cached login fields, or in onConnectionFailure, which
 * clears them; the proxy then receives 1 or 0. All achievement, leaderboard and server-access
 * calls read the cached login flag and do nothing, or report failure, until a login has succeeded.
 * A shared map of incremental achievement step totals lets percentage reports skip reloading
 * achievement metadata.
 */
package com.zalvaza.gameServices

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zalvaza.UnityApi
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import java.util.Collections
import kotlin.math.roundToInt

object CorGameServices {
    private const val TAG = "CorGameServices"
    /**
     * EMPTY is the value given for name, player ID, web client ID and server auth code whenever
     * there is nothing to report.
     */
    private const val EMPTY = ""
    private const val LOGIN_FLOW_TAG = "LOGIN_FLOW"
    /**
     * Delay before checking authentication again when signIn finishes successfully but does not
     * report an authenticated player.
     */
    private const val SIGN_IN_AUTH_RECHECK_DELAY_MS = 400L

    /**
     * Exposes the singleton as a static field so Java or Unity callers get this same object.
     */
    @JvmStatic
    val instance: CorGameServices = CorGameServices

    /**
     * Changed only inside the synchronized nextLoginSessionId; its values tag log lines so the
     * steps of one attempt can be matched up.
     */
    private var loginSessionCounter = 0L

    /**
     * Set true after PlayGamesSdk.initialize returns, either in Initialize or lazily in
     * authenticate, and never cleared, so once it is true neither path initializes again.
     */
    @Volatile
    private var isInitialised = false

    /**
     * Set true when an authentication attempt starts and cleared only in onConnectionSuccess or
     * onConnectionFailure; while it is true, further authenticate calls return at once.
     */
    @Volatile
    private var authConnectionInProgress = false

    /**
     * Gates every achievement, leaderboard and server-access call; it is set only in
     * onConnectionSuccess and cleared by resetAuthCache.
     */
    @Volatile
    private var isLoggedInCached = false

    /**
     * Filled from the current player on a successful login and reset to EMPTY whenever the auth
     * cache is cleared.
     */
    @Volatile
    private var displayNameCached = EMPTY

    @Volatile
    private var playerIdCached = EMPTY

    /**
     * Stored by Initialize; RequestServerSideAccess reports EMPTY while this is blank.
     */
    @Volatile
    private var webClientId = EMPTY

    /* ============================================================
     * Lifecycle
     * ============================================================ */

    @Suppress("unused")
    @JvmStatic
    fun Initialize(webClientId: String?) {
        // Stored before the activity check, so a later server-access request can use it even when
        // this call returns early.
        CorGameServices.webClientId = webClientId.orEmpty()
        val sessionId = nextLoginSessionId()
        flowLog("session=$sessionId step=initialize_called webClientIdPresent=${CorGameServices.webClientId.isNotBlank()}")
        Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=initialize_called")
        val activity = getActivityOrNull()
        // With no activity the SDK is not initialized here; authenticate initializes it later when
        // it runs.
        if (activity == null) {
            flowLog("session=$sessionId step=initialize_skip reason=activity_null")
            Log.w(LOGIN_FLOW_TAG, "session=$sessionId step=initialize_skip reason=activity_null")
            return
        }

        try {
            if (!isInitialised) {
                flowLog("session=$sessionId step=sdk_initialize_start")
                PlayGamesSdk.initialize(activity)
                // The flag is set only after initialize returns without throwing, so a failed
                // attempt leaves it false and the next call tries again.
                isInitialised = true
                flowLog("session=$sessionId step=sdk_initialized")
                Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=sdk_initialized")
            }
        } catch (exception: Exception) {
            flowLog("session=$sessionId step=initialize_failed exception=${exception.localizedMessage}", exception)
            Log.e(TAG, "Initialize failed", exception)
            // A failed initialization clears any cached login, so IsLoggedIn and the getters
            // report a signed-out state.
            resetAuthCache()
        }
    }

    /**
     * Returns the cached flag without querying the SDK, so it reflects the outcome of the last
     * completed login attempt.
     */
    @Suppress("unused")
    @JvmStatic
    fun IsLoggedIn() = isLoggedInCached

    /* ============================================================
     * Authentication
     * ============================================================ */

    @JvmStatic
    fun Authenticate(interactive: Boolean, proxy: CorGameServicesProxy?) {
        // Each call takes a fresh session ID. Interactive mode may show the sign-in UI, while
        // silent mode only checks for an existing session; the proxy may be null when no callback
        // is wanted.
        val sessionId = nextLoginSessionId()
        flowLog("session=$sessionId step=authenticate_api_called interactive=$interactive")
        if (interactive) {
            Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=log_in_called")
        }
        authenticate(interactive, proxy, sessionId)
    }

    @Suppress("unused")
    @JvmStatic
    fun LogIn(proxy: CorGameServicesProxy) {
        // Shorthand for an interactive Authenticate.
        Authenticate(true, proxy)
    }

    /**
     * Runs the whole login chain asynchronously: check for an activity, initialize lazily, reject
     * overlapping attempts, then precheck, sign in and recheck. Each branch ends in
     * onConnectionSuccess or onConnectionFailure, which report to the proxy.
     */
    private fun authenticate(interactive: Boolean, proxy: CorGameServicesProxy?, sessionId: Long) {
        flowLog("session=$sessionId step=authenticate_enter interactive=$interactive inProgress=$authConnectionInProgress initialized=$isInitialised")
        val activity = getActivityOrNull()
        if (activity == null) {
            flowLog("session=$sessionId step=authenticate_exit final=fail reason=activity_null interactive=$interactive")
            Log.w(
                LOGIN_FLOW_TAG,
                "session=$sessionId step=authenticate_start interactive=$interactive final=fail reason=activity_null"
            )
            // With no activity the proxy is told of failure right away, but the cached login state
            // and the in-progress flag are left as they were.
            proxy?.OnLogInResult(0, EMPTY, EMPTY)
            return
        }

        // Covers the case where Initialize was never called or returned before reaching the SDK,
        // so sign-in can still go ahead.
        if (!isInitialised) {
            flowLog("session=$sessionId step=authenticate_sdk_initialize_start")
            PlayGamesSdk.initialize(activity)
            isInitialised = true
            flowLog("session=$sessionId step=authenticate_sdk_initialized")
            Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=sdk_initialized_from_auth")
        }

        // A second attempt made while one is pending gets no proxy callback; only the proxy of the
        // running attempt receives a result.
        if (authConnectionInProgress) {
            flowLog("session=$sessionId step=authenticate_skip reason=auth_in_progress interactive=$interactive")
            Log.w(
                LOGIN_FLOW_TAG,
                "session=$sessionId step=authenticate_skip interactive=$interactive reason=auth_in_progress"
            )
            return
        }
        // Set before any asynchronous work starts, so a call that arrives before the listeners
        // fire is rejected above.
        authConnectionInProgress = true

        flowLog("session=$sessionId step=authenticate_start interactive=$interactive")
        Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=authenticate_start interactive=$interactive")
        val signInClient = PlayGames.getGamesSignInClient(activity)
        flowLog("session=$sessionId step=precheck_start interactive=$interactive")
        // The precheck avoids showing sign-in UI when the player already has a valid session; a
        // failed task counts as not authenticated.
        signInClient.isAuthenticated().addOnCompleteListener { precheckTask ->
            val precheckAuthenticated = precheckTask.isSuccessful && precheckTask.result?.isAuthenticated == true
            flowLog(
                "session=$sessionId step=precheck_result interactive=$interactive " +
                    "success=${precheckTask.isSuccessful} authenticated=$precheckAuthenticated " +
                    "exception=${precheckTask.exception?.localizedMessage}",
                precheckTask.exception
            )
            Log.i(
                LOGIN_FLOW_TAG,
                "session=$sessionId step=precheck_result interactive=$interactive " +
                    "success=${precheckTask.isSuccessful} authenticated=$precheckAuthenticated"
            )
            // Already authenticated: go straight to fetching the player.
            if (precheckAuthenticated) {
                flowLog("session=$sessionId step=precheck_authenticated_true")
                onConnectionSuccess(activity, interactive, proxy, sessionId)
                return@addOnCompleteListener
            }

            // Silent mode never prompts, so an unauthenticated precheck ends as a failure and
            // clears any cached login.
            if (!interactive) {
                flowLog("session=$sessionId step=precheck_authenticated_false_silent_mode")
                onConnectionFailure(interactive, proxy, sessionId, "silent_not_authenticated", precheckTask.exception)
                return@addOnCompleteListener
            }

            flowLog("session=$sessionId step=prompt_sign_in_start")
            Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=prompt_sign_in")
            // signIn may show UI; its outcome is handled in three ways: task failure, success but
            // not authenticated, or success and authenticated.
            signInClient.signIn().addOnCompleteListener { signInTask ->
                if (!signInTask.isSuccessful) {
                    val apiException = signInTask.exception as? ApiException
                    if (apiException != null) {
                        flowLog(
                            "session=$sessionId step=sign_in_api_exception " +
                                "statusCode=${apiException.statusCode} " +
                                "localizedMessage=${apiException.localizedMessage}",
                            apiException
                        )
                    }
                    flowLog(
                        "session=$sessionId step=sign_in_result success=false exception=${signInTask.exception?.localizedMessage}",
                        signInTask.exception
                    )
                    onConnectionFailure(
                        interactive,
                        proxy,
                        sessionId,
                        "sign_in_task_failed",
                        signInTask.exception
                    )
                    return@addOnCompleteListener
                }

                // A successful task can still report that the player is not authenticated; a null
                // result is treated the same way.
                val authenticated = signInTask.result?.isAuthenticated == true
                (signInTask.exception as? ApiException)?.let { apiEx ->
                    flowLog(
                        "session=$sessionId step=sign_in_api_exception " +
                            "statusCode=${apiEx.statusCode} localizedMessage=${apiEx.localizedMessage}",
                        apiEx
                    )
                }
                flowLog(
                    "session=$sessionId step=sign_in_result success=true authenticated=$authenticated exception=${signInTask.exception?.localizedMessage}",
                    signInTask.exception
                )
                Log.i(
                    LOGIN_FLOW_TAG,
                    "session=$sessionId step=sign_in_result success=true authenticated=$authenticated"
                )
                // Instead of failing at once, authentication is checked again after
                // SIGN_IN_AUTH_RECHECK_DELAY_MS (400 ms), posted on the main looper.
                if (!authenticated) {
                    flowLog(
                        "session=$sessionId step=sign_in_not_authenticated action=delayed_auth_recheck delayMs=$SIGN_IN_AUTH_RECHECK_DELAY_MS"
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        // When the recheck reports authenticated the login succeeds; otherwise it
                        // fails, passing the recheck's exception or, if that is null, the sign-in
                        // task's exception.
                        signInClient.isAuthenticated().addOnCompleteListener { authCheckTask ->
                            val authenticatedAfterDelay =
                                authCheckTask.isSuccessful && authCheckTask.result?.isAuthenticated == true
                            (authCheckTask.exception as? ApiException)?.let { apiEx ->
                                flowLog(
                                    "session=$sessionId step=auth_recheck_api_exception " +
                                        "statusCode=${apiEx.statusCode} localizedMessage=${apiEx.localizedMessage}",
                                    apiEx
                                )
                            }
                            flowLog(
                                "session=$sessionId step=auth_recheck_result success=${authCheckTask.isSuccessful} " +
                                    "authenticated=$authenticatedAfterDelay exception=${authCheckTask.exception?.localizedMessage}",
                                authCheckTask.exception
                            )
                            if (authenticatedAfterDelay) {
                                flowLog("session=$sessionId step=auth_recheck_authenticated_true")
                                onConnectionSuccess(activity, interactive, proxy, sessionId)
                            } else {
                                flowLog("session=$sessionId step=auth_recheck_authenticated_false")
                                onConnectionFailure(
                                    interactive,
                                    proxy,
                                    sessionId,
                                    "sign_in_not_authenticated",
                                    authCheckTask.exception ?: signInTask.exception
                                )
                            }
                        }
                    }, SIGN_IN_AUTH_RECHECK_DELAY_MS)
                    return@addOnCompleteListener
                }
                // Sign-in reported an authenticated player directly.
                flowLog("session=$sessionId step=sign_in_authenticated_true")
                onConnectionSuccess(activity, interactive, proxy, sessionId)
            }
        }
    }

    /**
     * Returns the cached display name: empty before a successful login and after any failure.
     */
    @Suppress("unused")
    @JvmStatic
    fun GetDisplayName() = displayNameCached

    /**
     * Returns the cached player ID, with the same lifetime as the cached display name.
     */
    @Suppress("unused")
    @JvmStatic
    fun GetPlayerId() = playerIdCached

    /* ============================================================
     * Achievements
     * ============================================================ */

    @Suppress("unused")
    @JvmStatic
    fun GetAchievements(proxy: CorGameServicesProxy) {
        // Without an activity or a cached login, the proxy immediately receives code 0 and an
        // empty array.
        val activity = getActivityOrNull()
        if (activity == null || !isLoggedInCached) {
            proxy.OnGetAchievementsResult(0, emptyArray())
            return
        }

        try {
            // false is passed as the force-reload flag of load.
            PlayGames.getAchievementsClient(activity)
                .load(false)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        proxy.OnGetAchievementsResult(0, emptyArray())
                        return@addOnCompleteListener
                    }

                    val unlockedIds = mutableListOf<String>()
                    // A successful task with a null buffer still reports success, with an empty
                    // list.
                    val buffer = task.result?.get()
                    if (buffer != null) {
                        try {
                            for (achievement in buffer) {
                                // Every loaded achievement also fills the step-total cache, so a
                                // later ReportAchievement for it needs no load.
                                cacheAchievementTotalSteps(achievement)
                                // Achievements whose state equals 0 are collected and returned as
                                // the unlocked list.
                                if (achievement.state == 0) {
                                    unlockedIds.add(achievement.achievementId)
                                }
                            }
                        } finally {
                            // Released in finally so the buffer is freed even if the loop throws.
                            buffer.release()
                        }
                    }
                    // Code 1 signals success, together with the collected IDs.
                    proxy.OnGetAchievementsResult(1, unlockedIds.toTypedArray())
                }
        } catch (exception: Exception) {
            // This catch covers only exceptions thrown while the request is being started;
            // exceptions inside the listener are not caught here.
            Log.e(TAG, "GetAchievements failed", exception)
            proxy.OnGetAchievementsResult(0, emptyArray())
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun ReportAchievement(achievementId: String, percent: Float) {
        // Returns silently, with nothing logged, when there is no activity, no cached login or a
        // blank ID.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached || achievementId.isBlank()) {
            return
        }

        try {
            val achievementsClient = PlayGames.getAchievementsClient(activity)
            // A percent of 100 or more unlocks the achievement directly, which needs no step
            // total.
            if (percent >= 100f) {
                achievementsClient.unlock(achievementId)
                return
            }

            // A cached total lets the steps be set without loading achievement metadata.
            val cachedTotalSteps = achievementTotalStepsById[achievementId]
            if (cachedTotalSteps != null) {
                reportAchievementSteps(achievementsClient, achievementId, percent, cachedTotalSteps)
                return
            }

            // When no total is cached, all achievements are loaded; every incremental one is
            // cached and the requested one is looked up.
            achievementsClient.load(false).addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "ReportAchievement cannot load achievement metadata for $achievementId", task.exception)
                    return@addOnCompleteListener
                }
                val buffer = task.result?.get()
                if (buffer == null) {
                    Log.w(TAG, "ReportAchievement achievement metadata is null for $achievementId")
                    return@addOnCompleteListener
                }

                try {
                    var matchedAchievement: Achievement? = null
                    // The loop goes on past the match so every entry is cached.
                    for (achievement in buffer) {
                        cacheAchievementTotalSteps(achievement)
                        if (achievement.achievementId == achievementId) {
                            matchedAchievement = achievement
                        }
                    }
                    // A missing, non-incremental or invalid entry yields null, and then nothing is
                    // reported.
                    val incrementalTotalSteps = matchedAchievement?.let { getIncrementalTotalSteps(it) }
                    if (incrementalTotalSteps == null) {
                        Log.w(TAG, "ReportAchievement achievement is not incremental or not found: $achievementId")
                        return@addOnCompleteListener
                    }
                    reportAchievementSteps(achievementsClient, achievementId, percent, incrementalTotalSteps)
                } finally {
                    // The matched entry is read before this release, because the achievements come
                    // from the buffer.
                    buffer.release()
                }
            }
        } catch (exception: Exception) {
            Log.e(TAG, "ReportAchievement failed", exception)
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun ResetAchievements() {
        // Only logs a message; no achievement state is changed.
        Log.i(TAG, "ResetAchievements is not supported by Play Games Services v2")
    }

    @Suppress("unused")
    @JvmStatic
    fun ShowAchievements() {
        // Does nothing without an activity or a cached login; otherwise it fetches the
        // achievements UI intent and starts it from the Unity activity with request code 9701.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached) {
            return
        }

        try {
            PlayGames.getAchievementsClient(activity)
                .achievementsIntent
                .addOnSuccessListener { intent ->
                    activity.startActivityForResult(intent, 9701)
                }
                .addOnFailureListener { exception ->
                    Log.e(TAG, "ShowAchievements intent failed", exception)
                }
        } catch (exception: Exception) {
            Log.e(TAG, "ShowAchievements failed", exception)
        }
    }

    /* ============================================================
     * Leaderboards
     * ============================================================ */

    @Suppress("unused")
    @JvmStatic
    fun GetWorldRank(leaderboardId: String) {
        // Looks up the player's all-time public rank. The result is only logged and no callback is
        // made; rank is logged as null when no score data is returned.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached || leaderboardId.isBlank()) {
            return
        }

        try {
            PlayGames.getLeaderboardsClient(activity)
                .loadCurrentPlayerLeaderboardScore(
                    leaderboardId,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC
                )
                .addOnSuccessListener { scoreData ->
                    val rank = scoreData?.get()?.rank
                    Log.i(TAG, "GetWorldRank leaderboardId=$leaderboardId rank=$rank")
                }
                .addOnFailureListener { exception ->
                    Log.e(TAG, "GetWorldRank failed", exception)
                }
        } catch (exception: Exception) {
            Log.e(TAG, "GetWorldRank failed", exception)
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun ReportScore(score: Int, leaderboardId: String) {
        // Widens the Int score to Long and submits it without a listener, so a failure of the
        // submit task is not reported.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached || leaderboardId.isBlank()) {
            return
        }

        try {
            PlayGames.getLeaderboardsClient(activity)
                .submitScore(leaderboardId, score.toLong())
        } catch (exception: Exception) {
            Log.e(TAG, "ReportScore failed", exception)
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun ShowLeaderboard(leaderboardId: String) {
        // Same gating as ReportScore; the single-leaderboard intent is started with request code
        // 9702.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached || leaderboardId.isBlank()) {
            return
        }

        try {
            PlayGames.getLeaderboardsClient(activity)
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener { intent ->
                    activity.startActivityForResult(intent, 9702)
                }
                .addOnFailureListener { exception ->
                    Log.e(TAG, "ShowLeaderboard intent failed", exception)
                }
        } catch (exception: Exception) {
            Log.e(TAG, "ShowLeaderboard failed", exception)
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun ShowLeaderboards() {
        // Opens the list of all leaderboards with request code 9703 once a login has succeeded.
        val activity = getActivityOrNull() ?: return
        if (!isLoggedInCached) {
            return
        }

        try {
            PlayGames.getLeaderboardsClient(activity)
                .allLeaderboardsIntent
                .addOnSuccessListener { intent ->
                    activity.startActivityForResult(intent, 9703)
                }
                .addOnFailureListener { exception ->
                    Log.e(TAG, "ShowLeaderboards intent failed", exception)
                }
        } catch (exception: Exception) {
            Log.e(TAG, "ShowLeaderboards failed", exception)
        }
    }

    /* ============================================================
     * Server Side Access
     * ============================================================ */

    @Suppress("unused")
    @JvmStatic
    fun RequestServerSideAccess(forceRefreshToken: Boolean, proxy: CorGameServicesProxy) {
        // Needs an activity, a cached login and a web client ID; in every failure case the proxy
        // receives EMPTY, so an empty string means no auth code.
        val activity = getActivityOrNull()
        if (activity == null || !isLoggedInCached || webClientId.isBlank()) {
            proxy.OnServerSideAccessResult(EMPTY)
            return
        }

        try {
            PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(webClientId, forceRefreshToken)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        proxy.OnServerSideAccessResult(EMPTY)
                        return@addOnCompleteListener
                    }
                    // A successful task with a null result also yields EMPTY.
                    proxy.OnServerSideAccessResult(task.result.orEmpty())
                }
        } catch (exception: Exception) {
            Log.e(TAG, "RequestServerSideAccess failed", exception)
            proxy.OnServerSideAccessResult(EMPTY)
        }
    }

    /* ============================================================
     * Helpers
     * ============================================================ */

    private fun getActivityOrNull(): Activity? {
        // Any exception is turned into null, so every entry point treats a failed lookup the same
        // as having no activity.
        return try {
            flowLog("step=get_activity_start")
            UnityApi.getCurrentActivity()
        } catch (exception: Exception) {
            flowLog("step=get_activity_failed exception=${exception.localizedMessage}", exception)
            Log.e(TAG, "Cannot access current Unity activity", exception)
            null
        }
    }

    /**
     * Authentication is final only once the current player loads. The cached fields are filled
     * first, then the in-progress flag is cleared, and only after that is the proxy called with
     * code 1.
     */
    private fun onConnectionSuccess(activity: Activity, interactive: Boolean, proxy: CorGameServicesProxy?, sessionId: Long) {
        flowLog("session=$sessionId step=connection_success_fetch_player_start interactive=$interactive")
        Log.i(LOGIN_FLOW_TAG, "session=$sessionId step=connection_success_fetch_player interactive=$interactive")
        PlayGames.getPlayersClient(activity)
            .currentPlayer
            .addOnCompleteListener { playerTask ->
                if (!playerTask.isSuccessful) {
                    flowLog(
                        "session=$sessionId step=connection_success_fetch_player_result success=false exception=${playerTask.exception?.localizedMessage}",
                        playerTask.exception
                    )
                    onConnectionFailure(interactive, proxy, sessionId, "current_player_failed", playerTask.exception)
                    return@addOnCompleteListener
                }

                val player = playerTask.result
                if (player == null) {
                    flowLog(
                        "session=$sessionId step=connection_success_fetch_player_result success=false reason=current_player_null"
                    )
                    onConnectionFailure(interactive, proxy, sessionId, "current_player_null", null)
                    return@addOnCompleteListener
                }

                // The cache is filled before the callback so the proxy's handler already sees
                // IsLoggedIn true and the filled getters.
                isLoggedInCached = true
                displayNameCached = player.displayName.orEmpty()
                playerIdCached = player.playerId.orEmpty()
                // Cleared only after the cache is filled, so a new attempt cannot start while
                // half-filled values are visible.
                authConnectionInProgress = false

                flowLog(
                    "session=$sessionId step=connection_success_fetch_player_result success=true " +
                        "displayNamePresent=${displayNameCached.isNotBlank()} playerIdPresent=${playerIdCached.isNotBlank()} " +
                        "interactive=$interactive"
                )
                Log.i(
                    LOGIN_FLOW_TAG,
                    "session=$sessionId step=notify_success interactive=$interactive"
                )
                flowLog("session=$sessionId step=notify_success_callback")
                proxy?.OnLogInResult(1, displayNameCached, playerIdCached)
            }
    }

    /**
     * The common end of every failed or silently unauthenticated attempt: it clears the
     * in-progress flag and the cached login, logs the reason, and sends code 0 with empty name and
     * ID.
     */
    private fun onConnectionFailure(
        interactive: Boolean,
        proxy: CorGameServicesProxy?,
        sessionId: Long,
        reason: String,
        exception: Exception?
    ) {
        authConnectionInProgress = false
        resetAuthCache()
        flowLog(
            "session=$sessionId step=connection_failure reason=$reason interactive=$interactive exception=${exception?.localizedMessage}",
            exception
        )
        // An ApiException is logged with its status code; any other exception, or null, is logged
        // with its message only.
        val apiException = exception as? ApiException
        if (apiException != null) {
            Log.e(
                LOGIN_FLOW_TAG,
                "session=$sessionId step=connection_failure interactive=$interactive reason=$reason " +
                    "statusCode=${apiException.statusCode} message=${apiException.localizedMessage}",
                apiException
            )
        } else {
            Log.e(
                LOGIN_FLOW_TAG,
                "session=$sessionId step=connection_failure interactive=$interactive reason=$reason " +
                    "message=${exception?.localizedMessage}",
                exception
            )
        }
        flowLog("session=$sessionId step=notify_failure_callback reason=$reason")
        Log.i(
            LOGIN_FLOW_TAG,
            "session=$sessionId step=notify_failure"
        )
        proxy?.OnLogInResult(0, EMPTY, EMPTY)
    }

    /**
     * Synchronized so that concurrent callers never get the same ID; the first call returns 1, the
     * next 2, and so on.
     */
    @Synchronized
    private fun nextLoginSessionId(): Long {
        loginSessionCounter += 1L
        return loginSessionCounter
    }

    private fun flowLog(message: String, exception: Throwable? = null) {
        // Diagnostics hook; currently records nothing.
    }

    /**
     * Clears only the login fields; isInitialised and authConnectionInProgress are left unchanged.
     */
    private fun resetAuthCache() {
        flowLog("step=reset_auth_cache")
        isLoggedInCached = false
        displayNameCached = EMPTY
        playerIdCached = EMPTY
    }

    /**
     * Maps achievement ID to total steps. It is never cleared, not even by resetAuthCache, so
     * entries remain after a sign-out.
     */
    private val achievementTotalStepsById: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf<String, Int>())
    /**
     * Only incremental achievements with a positive total are cached, and a later load overwrites
     * an earlier entry. The map is synchronized because it is read and written from several
     * threads.
     */
    private fun cacheAchievementTotalSteps(achievement: Achievement) {
        val totalSteps = getIncrementalTotalSteps(achievement) ?: return
        achievementTotalStepsById[achievement.achievementId] = totalSteps
    }

    /**
     * Returns the total only for incremental achievements with a positive totalSteps; other types
     * give null silently, while a non-positive total is logged before null is returned.
     */
    private fun getIncrementalTotalSteps(achievement: Achievement): Int? {
        if (achievement.type != Achievement.TYPE_INCREMENTAL) {
            return null
        }

        val totalSteps = achievement.totalSteps
        if (totalSteps <= 0) {
            Log.w(
                TAG,
                "Incremental achievement has invalid totalSteps: ${achievement.achievementId}, totalSteps=$totalSteps"
            )
            return null
        }

        return totalSteps
    }

    private fun reportAchievementSteps(
        achievementsClient: AchievementsClient,
        achievementId: String,
        percent: Float,
        totalSteps: Int
    ) {
        // Needed because coerceIn below throws IllegalArgumentException when its maximum is lower
        // than its minimum, as a negative totalSteps would make it; zero is also skipped.
        if (totalSteps <= 0) {
            Log.w(
                TAG,
                "ReportAchievement skipped because totalSteps is invalid: $achievementId, totalSteps=$totalSteps"
            )
            return
        }

        // NaN becomes 0, and other values are clamped to 0..100, so 150 is treated as 100 and -5
        // as 0.
        val normalizedPercent = if (percent.isNaN()) 0f else (percent.coerceIn(0f, 100f))
        // For example, 37.5 percent of 8 steps gives 0.375 × 8 = 3.0, so 3 steps; 25 percent of 10
        // gives 2.5, which roundToInt rounds to 3.
        val completedSteps = ((normalizedPercent / 100f) * totalSteps).roundToInt().coerceIn(0, totalSteps)
        // Sends an absolute step count rather than an increment, so reporting the same percent
        // twice does not add steps.
        achievementsClient.setSteps(achievementId, completedSteps)
    }
}
