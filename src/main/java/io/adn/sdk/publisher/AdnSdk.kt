package io.adn.sdk.publisher

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * Clase principal para acceder a las funcionalidades del SDK.
 */
object AdnSdk {
    /**
     * Inicializa el SDK.
     *
     * @param context Contexto.
     * @param initializationCallback Callback para notificar el estado de la inicialización.
     */
    @JvmStatic
    fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        // Every member of this object forwards to SdkManager, so the state and the rules for each
        // call live there.
        SdkManager.initialize(context, initializationCallback)
    }

    /**
     * Obtiene el token de puja para una ubicación de anuncio específica.
     *
     * @param adPlacement La ubicación de anuncio para la cual se solicita el token.
     * @param callback Callback para recibir el token o reportar un error.
     */
    @JvmStatic
    fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        SdkManager.getBidToken(adPlacement, callback)
    }

    /**
     * Obtiene una instancia de AdnFullscreenAd para mostrar anuncios intersticiales.
     *
     * @param activity La Activity actual.
     * @param listener Listener para eventos del ciclo de vida del anuncio a pantalla completa.
     * @return Una instancia de AdnFullscreenAd.
     */
    @JvmStatic
    fun getInterstitialAdInstance(activity: Activity, listener: AdnFullscreenAdListener): AdnFullscreenAd {
        // Interstitial and rewarded ads come from the same fullscreen factory and differ only in
        // the placement passed here.
        return SdkManager.getFullscreenAdInstance(AdnAdPlacement.INTERSTITIAL, activity, listener)
    }

    /**
     * Obtiene una instancia de AdnNativeAd.
     *
     * @param activity La Activity actual.
     * @param listener Listener para los eventos del ciclo de vida del anuncio nativo.
     * @param inAppBrowserLauncher Launcher opcional para el navegador integrado.
     * @return Una instancia de AdnNativeAd.
     */
    @JvmStatic
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    ): AdnNativeAd {
        // When no in-app browser launcher is given, null is passed on, and SdkManager decides how
        // links are opened.
        return SdkManager.getNativeAdInstance(activity, listener, inAppBrowserLauncher)
    }

    /**
     * Obtiene una instancia de AdnFullscreenAd para mostrar anuncios recompensados.
     *
     * @param activity La Activity actual.
     * @param listener Listener para eventos del ciclo de vida del anuncio a pantalla completa.
     * @return Una instancia de AdnFullscreenAd.
     */
    @JvmStatic
    fun getRewardedAdInstance(activity: Activity, listener: AdnFullscreenAdListener): AdnFullscreenAd {
        // This is the same call as the interstitial getter, but it passes the REWARDED placement.
        return SdkManager.getFullscreenAdInstance(AdnAdPlacement.REWARDED, activity, listener)
    }

    /**
     * Obtiene la versión actual del SDK.
     *
     * @return String con la versión del SDK.
     */
    @JvmStatic
    fun getVersion(): String {
        // The version string is read from SdkManager rather than kept in this object.
        return SdkManager.sdkVersion()
    }

    /**
     * Indica si el SDK ha sido inicializado con éxito.
     *
     * @return `true` si el SDK está inicializado, `false` en caso contrario.
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        // This reports SdkManager's state, so it can still be false while an initialize call is in
        // progress.
        return SdkManager.isInitialized()
    }

    /**
     * Genera un mensaje de depuración con información del SDK.
     *
     * @return Un String no nulo que contiene la información de depuración del SDK.
     */
    @JvmStatic
    fun logSdkDebugInfo(): String {
        return SdkManager.logSdkDebugInfo()
    }

    /**
     * Envía un evento de señales del editor.
     *
     * @param eventJson El evento de señales del editor en formato JSON.
     */
    @JvmStatic
    fun sendPublisherSignalsEvent(eventJson: String) {
        // The JSON string is passed on unchanged, and no parsing or validation is done here.
        SdkManager.sendPublisherSignalsEvent(eventJson)
    }

    /**
     * Silencia o activa el sonido de los anuncios.
     *
     * @param muted true para silenciar, false para activar el sonido.
     */
    @JvmStatic
    fun setAdsMuted(muted: Boolean) {
        SdkManager.setAdsMuted(muted)
    }

    /**
     * Establece el tipo de intermediador para la mediación.
     *
     * @param mediationType El tipo de adaptador de mediación.
     */
    @JvmStatic
    fun setMediationType(mediationType: AdnMediationType) {
        SdkManager.setMediationType(mediationType)
    }

    /**
     * Define las señales del editor enviadas como un String JSON.
     *
     * @param jsonString String JSON que representa el diccionario de señales del editor.
     */
    @JvmStatic
    fun setPublisherSignals(jsonString: String) {
        // Both setPublisherSignals overloads forward to matching overloads in SdkManager, one
        // taking raw JSON and one taking a map.
        SdkManager.setPublisherSignals(jsonString)
    }

    /**
     * Define las señales del editor enviadas como un diccionario.
     *
     * @param signals Diccionario que representa el diccionario de señales del editor.
     */
    @JvmStatic
    fun setPublisherSignals(signals: Map<String, Any>) {
        SdkManager.setPublisherSignals(signals)
    }

    /**
     * Establece las señales de contexto del publisher en el SDK.
     *
     * @param signalsContext Identificador de contexto del publisher.
     */
    @JvmStatic
    fun setPublisherSignalsContext(signalsContext: String) {
        // The context string is forwarded as given, and no check for an empty value is made here.
        SdkManager.setPublisherSignalsContext(signalsContext)
    }

    /**
     * Define un parámetro de configuración para el SDK.
     *
     * @param key La clave del parámetro.
     * @param value El valor del parámetro.
     */
    @JvmStatic
    fun setSdkParameter(key: String, value: Any) {
        // The value is typed Any, so each key's accepted type is decided by SdkManager.
        SdkManager.setSdkParameter(key, value)
    }

    /**
     * Habilita o deshabilita el modo de prueba.
     *
     * @param isTesting true para habilitar el modo de prueba, false en caso contrario.
     */
    @JvmStatic
    fun setTestMode(isTesting: Boolean) {
        SdkManager.setTestMode(isTesting)
    }

    /**
     * Habilita o deshabilita el registro detallado (verbose) del SDK.
     *
     * @param isVerbose true para habilitar el modo verboso, false en caso contrario.
     */
    @JvmStatic
    fun setVerbose(isVerbose: Boolean) {
        // The public name setVerbose maps to SdkManager.setIsVerbose.
        SdkManager.setIsVerbose(isVerbose)
    }
}
