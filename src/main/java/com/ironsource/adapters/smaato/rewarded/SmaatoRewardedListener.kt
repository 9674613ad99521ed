/*
 * Relays Smaato rewarded events to the mediation listener. The adapter is held through a
 * WeakReference, so this listener does not keep it alive; if the adapter is gone, the ad is
 * dropped but success is still reported. Show errors, starts, clicks, rewards and closes each map
 * to one mediation event.
 */
package com.ironsource.adapters.smaato.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError

import java.lang.ref.WeakReference

/**
 * Forwards Smaato rewarded callbacks to the mediation listener; a loaded ad is handed to the
 * adapter, if it is still there, before the load is reported.
 */
class SmaatoRewardedListener(
   private val listener: RewardedVideoAdListener,
   private val adapter: WeakReference<SmaatoRewardedAdapter>
) : EventListener {

   override fun onAdLoaded(ad: RewardedInterstitialAd) {
      IronLog.ADAPTER_CALLBACK.verbose()
      // The ad is stored before success is reported, so the adapter already holds it when the
      // success reaches the mediation.
      adapter.get()?.setRewardedAd(ad)
      listener.onAdLoadSuccess()
   }

   override fun onAdFailedToLoad(error: RewardedRequestError) {
      // The message carries the Smaato error name. A no fill, for example, reads "Failed to load,
      // error = NO_AD_AVAILABLE".
      val errorMessage = String.format("Failed to load, error = %s", error.rewardedError)
      IronLog.ADAPTER_CALLBACK.error(errorMessage)
      // Only NO_AD_AVAILABLE counts as no fill; Smaato gives no codes, so both use 1000.
      val type = if (error.rewardedError == RewardedError.NO_AD_AVAILABLE) {
         AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
      } else {
         AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
      }
      listener.onAdLoadFailed(type, 1000, errorMessage)
   }

   override fun onAdError(ad: RewardedInterstitialAd, error: RewardedError) {
      val errorMessage = String.format("Failed to show, error = %s", error)
      IronLog.ADAPTER_CALLBACK.error(errorMessage)
      // Every show error uses code 1000, with the Smaato error given in the message.
      listener.onAdShowFailed(1000, errorMessage)
   }

   override fun onAdStarted(ad: RewardedInterstitialAd) {
      IronLog.ADAPTER_CALLBACK.verbose()
      // The start of the ad is what the mediation counts as opened.
      listener.onAdOpened()
   }

   override fun onAdClicked(ad: RewardedInterstitialAd) {
      IronLog.ADAPTER_CALLBACK.verbose()
      listener.onAdClicked()
   }

   override fun onAdReward(ad: RewardedInterstitialAd) {
      IronLog.ADAPTER_CALLBACK.verbose()
      listener.onAdRewarded()
   }

   override fun onAdClosed(ad: RewardedInterstitialAd) {
      IronLog.ADAPTER_CALLBACK.verbose()
      listener.onAdClosed()
   }
}
