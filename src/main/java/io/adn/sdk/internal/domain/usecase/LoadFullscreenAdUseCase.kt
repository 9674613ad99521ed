/*
 * Loads a fullscreen ad from a bid and rejects it if it has no scenes, no impression trackers or
 * any scene with an invalid link. It then loads the first scene before returning, so a failure
 * there fails the call. The remaining scenes and the promoted app are launched on the class scope
 * without being awaited. Every scene load reports start, then success or failure, to the
 * diagnostic reporter.
 */
package io.adn.sdk.internal.domain.usecase

import android.app.Activity
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.isValid
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class LoadFullscreenAdUseCase(
    private val fullScreenAdLoader: FullscreenAdLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) {
    private suspend fun loadAndValidateAd(bid: BidResponse): FullscreenAdEntity {
        val ad = fullScreenAdLoader.loadAd(bid)

        // Scenes are checked first, so an ad with neither scenes nor trackers fails with
        // NoCreativesError.
        if (ad.scenes.isEmpty()) throw AdException(AdError.NoCreativesError)
        if (ad.impressionTrackers.isEmpty()) throw AdException(AdError.NoImpressionTrackersError)
        ad.scenes.forEach { scene ->
            if (!scene.link.isValid()) throw AdException(AdError.NoClickTrackingError)
        }

        // The count is set only after validation passes; an ad with three scenes gives 3, which is
        // one awaited load plus two background loads.
        diagnosticReporter.updateExpectedSceneCount(ad.scenes.size)

        return ad
    }

    private suspend fun loadPrimaryScene(
        activity: Activity,
        primaryScene: FullscreenAdScene
    ) {
        val promise = loadSceneWithDiagnostics(activity, primaryScene)
        // The failure is rethrown after diagnostics have already recorded it, so invoke fails with
        // the original throwable.
        promise.getOrThrow()
    }

    private suspend fun loadSceneWithDiagnostics(
        activity: Activity,
        scene: FullscreenAdScene,
    ): Result<SceneAsset> {
        val diag = DiagnosticEventBuilder.FullscreenSceneLoading(scene)
        diagnosticReporter.reportStart(diag)

        val promise = fullScreenAdLoader.loadScene(activity, scene)
        // Only one of onSuccess and onFailure runs, and the loaded SceneAsset sets the cached flag
        // on the success event.
        promise.onSuccess {
            diagnosticReporter.reportSuccess(diag) {
                diag.updateIsCachedProperty(it)
            }
        }
        promise.onFailure {
            diagnosticReporter.reportFailure(diag, it.toAdException())
        }
        return promise
    }

    private fun preloadPromotedApp(promotedApp: AdPromotedApp?) {
        if (promotedApp == null) return
        scope.launch {
            fullScreenAdLoader.loadPromotedApp(promotedApp)
        }
    }

    private fun preloadRemainingScenes(
        activity: Activity,
        remainingScenes: List<FullscreenAdScene>
    ) {
        remainingScenes.forEach { scene ->
            scope.launch {
                // The result is discarded here, so background failures surface only through
                // diagnostics.
                loadSceneWithDiagnostics(activity, scene)
            }
        }
    }

    /**
     * 1. Load the Ad entity
     * 2. Base validations
     * 3. Load the first scene
     * 4. Preload (cache) remaining scenes and the promoted app in background
     */
    suspend operator fun invoke(activity: Activity, bidResponse: BidResponse): FullscreenAdEntity {
        val ad = loadAndValidateAd(bidResponse)

        // first() cannot throw here because validation already rejected an ad with an empty scene
        // list.
        val primaryScene = ad.scenes.first()
        loadPrimaryScene(activity, primaryScene)

        // A single-scene ad yields an empty list, so nothing is launched.
        val remainingScenes = ad.scenes.drop(1)
        preloadRemainingScenes(activity, remainingScenes)
        preloadPromotedApp(bidResponse.promotedApp)

        return ad
    }
}
