/*
 * Wraps an Analytics.AnalyticsData.Builder in a Kotlin DSL so an analytics record can be filled in
 * by plain assignment and list operators. Every property accessor, clear, has-check and list
 * operation forwards directly to the one private builder. That builder is the only state, and the
 * Dsl caches nothing of its own. A Dsl is obtained only through _create around an existing
 * builder; it is then filled in and turned into an immutable message with _build. Repeated fields
 * are exposed as read-only DslList views, each tagged with its own proxy type so that add, set and
 * clear reach the right builder method. Top-level OrNull extensions at the end turn the has/get
 * pair of message-typed fields into a single nullable value, for messages and builders alike.
 */
package adn.analytics

/**
 * Acts only as a namespace for Dsl and holds no fields of its own. Each Dsl instance carries its
 * own builder, so two Dsl objects share state only if they were created around the same builder.
 */
object AnalyticsDataKt {
  /**
   * The DSL marker annotation stops code inside a nested DSL block from implicitly calling members
   * of this outer Dsl receiver. An assignment written inside a nested message block therefore
   * cannot silently land on the enclosing analytics builder; reaching the outer receiver needs an
   * explicit label.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: adn.analytics.Analytics.AnalyticsData.Builder
  ) {
    /**
     * The companion is the only way to obtain a Dsl, because the constructor is private. Callers
     * must already own a builder, and the Dsl then mutates that builder in place.
     */
    companion object {
      /**
       * Being published but internal lets public inline builder functions call _create from other
       * modules, while the synthetic marker hides it from Java callers. It just wraps the given
       * builder, so the caller's reference and this Dsl see the same writes.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: adn.analytics.Analytics.AnalyticsData.Builder): Dsl = Dsl(builder)
    }

    /**
     * Returns builder.build(), an immutable snapshot of the fields set so far. The Dsl keeps its
     * builder afterwards, so later assignments affect only later builds, never a message already
     * returned. Calling _build twice with no changes in between yields two equal messages.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): adn.analytics.Analytics.AnalyticsData = _builder.build()

    /**
     * testMode has no has-method, so it behaves as a plain scalar. Reading it before any
     * assignment returns 0, and assigning 0 cannot be told apart from never assigning it. For
     * example, testMode = 0 followed by _build gives a message equal to one where testMode was
     * left untouched.
     */
    var testMode: kotlin.Int
      @JvmName("getTestMode")
      get() = _builder.getTestMode()
      @JvmName("setTestMode")
      set(value) {
        // The setter writes through to the builder at once with no range check, so any Int,
        // negative values included, is stored exactly as given.
        _builder.setTestMode(value)
      }
    /**
     * Clearing resets the value to 0, which for this field is the same state as assigning 0.
     */
    fun clearTestMode() {
      _builder.clearTestMode()
    }

    /**
     * Unlike testMode, this field tracks presence. After airplaneModeEnable = 0 the getter still
     * returns 0, but hasAirplaneModeEnable() returns true, so a reader can tell an explicit 0 from
     * a value that was never set.
     */
    var airplaneModeEnable: kotlin.Int
      @JvmName("getAirplaneModeEnable")
      get() = _builder.getAirplaneModeEnable()
      @JvmName("setAirplaneModeEnable")
      set(value) {
        _builder.setAirplaneModeEnable(value)
      }
    /**
     * For a presence-tracked field, clearing is the only way back to the unset state. Afterwards
     * the getter returns 0 and the has-check is false again, whereas assigning 0 leaves the field
     * marked present.
     */
    fun clearAirplaneModeEnable() {
      _builder.clearAirplaneModeEnable()
    }
    /**
     * @return Whether the airplaneModeEnable field is set.
     */
    fun hasAirplaneModeEnable(): kotlin.Boolean {
      // Reads the presence flag straight from the builder. It therefore reflects every set and
      // clear made so far, whether through this Dsl or through any other holder of the same
      // builder.
      return _builder.hasAirplaneModeEnable()
    }

    /**
     * battery is an Int with presence tracking. The Dsl neither clamps nor validates it, so a
     * value such as 150 or -1 is stored unchanged.
     */
    var battery: kotlin.Int
      @JvmName("getBattery")
      get() = _builder.getBattery()
      @JvmName("setBattery")
      set(value) {
        _builder.setBattery(value)
      }
    fun clearBattery() {
      _builder.clearBattery()
    }
    /**
     * @return Whether the battery field is set.
     */
    fun hasBattery(): kotlin.Boolean {
      return _builder.hasBattery()
    }

    /**
     * Follows the same pattern as airplaneModeEnable: an Int with get, set, clear and has. Each of
     * these is a single builder call with no added logic.
     */
    var batterySaverEnable: kotlin.Int
      @JvmName("getBatterySaverEnable")
      get() = _builder.getBatterySaverEnable()
      @JvmName("setBatterySaverEnable")
      set(value) {
        _builder.setBatterySaverEnable(value)
      }
    fun clearBatterySaverEnable() {
      _builder.clearBatterySaverEnable()
    }
    /**
     * @return Whether the batterySaverEnable field is set.
     */
    fun hasBatterySaverEnable(): kotlin.Boolean {
      return _builder.hasBatterySaverEnable()
    }

    var battCharge: kotlin.Int
      @JvmName("getBattCharge")
      get() = _builder.getBattCharge()
      @JvmName("setBattCharge")
      set(value) {
        _builder.setBattCharge(value)
      }
    fun clearBattCharge() {
      _builder.clearBattCharge()
    }
    /**
     * @return Whether the battCharge field is set.
     */
    fun hasBattCharge(): kotlin.Boolean {
      return _builder.hasBattCharge()
    }

    var bluetooth: kotlin.Int
      @JvmName("getBluetooth")
      get() = _builder.getBluetooth()
      @JvmName("setBluetooth")
      set(value) {
        _builder.setBluetooth(value)
      }
    fun clearBluetooth() {
      _builder.clearBluetooth()
    }
    /**
     * @return Whether the bluetooth field is set.
     */
    fun hasBluetooth(): kotlin.Boolean {
      return _builder.hasBluetooth()
    }

    var darkModeEnable: kotlin.Int
      @JvmName("getDarkModeEnable")
      get() = _builder.getDarkModeEnable()
      @JvmName("setDarkModeEnable")
      set(value) {
        _builder.setDarkModeEnable(value)
      }
    fun clearDarkModeEnable() {
      _builder.clearDarkModeEnable()
    }
    /**
     * @return Whether the darkModeEnable field is set.
     */
    fun hasDarkModeEnable(): kotlin.Boolean {
      return _builder.hasDarkModeEnable()
    }

    var soundEnable: kotlin.Int
      @JvmName("getSoundEnable")
      get() = _builder.getSoundEnable()
      @JvmName("setSoundEnable")
      set(value) {
        _builder.setSoundEnable(value)
      }
    fun clearSoundEnable() {
      _builder.clearSoundEnable()
    }
    /**
     * @return Whether the soundEnable field is set.
     */
    fun hasSoundEnable(): kotlin.Boolean {
      return _builder.hasSoundEnable()
    }

    /**
     * volumeLevel is stored as an Int, so this field cannot hold fractional levels. A fractional
     * value has to be converted before it is assigned.
     */
    var volumeLevel: kotlin.Int
      @JvmName("getVolumeLevel")
      get() = _builder.getVolumeLevel()
      @JvmName("setVolumeLevel")
      set(value) {
        _builder.setVolumeLevel(value)
      }
    fun clearVolumeLevel() {
      _builder.clearVolumeLevel()
    }
    /**
     * @return Whether the volumeLevel field is set.
     */
    fun hasVolumeLevel(): kotlin.Boolean {
      return _builder.hasVolumeLevel()
    }

    var vpnActive: kotlin.Int
      @JvmName("getVpnActive")
      get() = _builder.getVpnActive()
      @JvmName("setVpnActive")
      set(value) {
        _builder.setVpnActive(value)
      }
    fun clearVpnActive() {
      _builder.clearVpnActive()
    }
    /**
     * @return Whether the vpnActive field is set.
     */
    fun hasVpnActive(): kotlin.Boolean {
      return _builder.hasVpnActive()
    }

    var headset: kotlin.Int
      @JvmName("getHeadset")
      get() = _builder.getHeadset()
      @JvmName("setHeadset")
      set(value) {
        _builder.setHeadset(value)
      }
    fun clearHeadset() {
      _builder.clearHeadset()
    }
    /**
     * @return Whether the headset field is set.
     */
    fun hasHeadset(): kotlin.Boolean {
      return _builder.hasHeadset()
    }

    /**
     * deviceModel is a string without presence tracking. Reading it before any assignment yields
     * the default empty string, and assigning an empty string leaves the builder in the same state
     * as clearDeviceModel().
     */
    var deviceModel: kotlin.String
      @JvmName("getDeviceModel")
      get() = _builder.getDeviceModel()
      @JvmName("setDeviceModel")
      set(value) {
        // Kotlin's non-null String type keeps null out for Kotlin callers. The builder's string
        // setter also rejects null, with a NullPointerException.
        _builder.setDeviceModel(value)
      }
    fun clearDeviceModel() {
      _builder.clearDeviceModel()
    }

    /**
     * Follows the same implicit-presence rules as deviceModel. With no has-check available, the
     * only way to tell whether a manufacturer was supplied is to test for a non-empty value.
     */
    var deviceManufacturer: kotlin.String
      @JvmName("getDeviceManufacturer")
      get() = _builder.getDeviceManufacturer()
      @JvmName("setDeviceManufacturer")
      set(value) {
        _builder.setDeviceManufacturer(value)
      }
    fun clearDeviceManufacturer() {
      _builder.clearDeviceManufacturer()
    }

    /**
     * Unlike deviceModel, date tracks presence, so date = "" still makes hasDate() true. A reader
     * that wants to treat an empty date as missing needs to check both the flag and the content.
     */
    var date: kotlin.String
      @JvmName("getDate")
      get() = _builder.getDate()
      @JvmName("setDate")
      set(value) {
        _builder.setDate(value)
      }
    fun clearDate() {
      _builder.clearDate()
    }
    /**
     * @return Whether the date field is set.
     */
    fun hasDate(): kotlin.Boolean {
      return _builder.hasDate()
    }

    /**
     * utcDate, localDate and date are three separate strings, each with its own presence flag. The
     * Dsl never derives one from another, so each must be assigned on its own.
     */
    var utcDate: kotlin.String
      @JvmName("getUtcDate")
      get() = _builder.getUtcDate()
      @JvmName("setUtcDate")
      set(value) {
        _builder.setUtcDate(value)
      }
    fun clearUtcDate() {
      _builder.clearUtcDate()
    }
    /**
     * @return Whether the utcDate field is set.
     */
    fun hasUtcDate(): kotlin.Boolean {
      return _builder.hasUtcDate()
    }

    var localDate: kotlin.String
      @JvmName("getLocalDate")
      get() = _builder.getLocalDate()
      @JvmName("setLocalDate")
      set(value) {
        _builder.setLocalDate(value)
      }
    fun clearLocalDate() {
      _builder.clearLocalDate()
    }
    /**
     * @return Whether the localDate field is set.
     */
    fun hasLocalDate(): kotlin.Boolean {
      return _builder.hasLocalDate()
    }

    var cpuCount: kotlin.Int
      @JvmName("getCpuCount")
      get() = _builder.getCpuCount()
      @JvmName("setCpuCount")
      set(value) {
        _builder.setCpuCount(value)
      }
    fun clearCpuCount() {
      _builder.clearCpuCount()
    }
    /**
     * @return Whether the cpuCount field is set.
     */
    fun hasCpuCount(): kotlin.Boolean {
      return _builder.hasCpuCount()
    }

    /**
     * totalRam is a Long, so values beyond Int range fit: 8_000_000_000 is stored as is. The Int
     * fields in this Dsl could not take that value without a narrowing conversion that would wrap
     * it.
     */
    var totalRam: kotlin.Long
      @JvmName("getTotalRam")
      get() = _builder.getTotalRam()
      @JvmName("setTotalRam")
      set(value) {
        _builder.setTotalRam(value)
      }
    fun clearTotalRam() {
      _builder.clearTotalRam()
    }
    /**
     * @return Whether the totalRam field is set.
     */
    fun hasTotalRam(): kotlin.Boolean {
      return _builder.hasTotalRam()
    }

    /**
     * freeRam is set independently of totalRam. Nothing here relates the two, and each assignment
     * overwrites only its own field.
     */
    var freeRam: kotlin.Long
      @JvmName("getFreeRam")
      get() = _builder.getFreeRam()
      @JvmName("setFreeRam")
      set(value) {
        _builder.setFreeRam(value)
      }
    fun clearFreeRam() {
      _builder.clearFreeRam()
    }
    /**
     * @return Whether the freeRam field is set.
     */
    fun hasFreeRam(): kotlin.Boolean {
      return _builder.hasFreeRam()
    }

    var totalDiskSpace: kotlin.Long
      @JvmName("getTotalDiskSpace")
      get() = _builder.getTotalDiskSpace()
      @JvmName("setTotalDiskSpace")
      set(value) {
        _builder.setTotalDiskSpace(value)
      }
    fun clearTotalDiskSpace() {
      _builder.clearTotalDiskSpace()
    }
    /**
     * @return Whether the totalDiskSpace field is set.
     */
    fun hasTotalDiskSpace(): kotlin.Boolean {
      return _builder.hasTotalDiskSpace()
    }

    /**
     * availableDiskSpace and totalDiskSpace are independent Long fields with separate presence
     * flags. Clearing one leaves the other and its flag untouched.
     */
    var availableDiskSpace: kotlin.Long
      @JvmName("getAvailableDiskSpace")
      get() = _builder.getAvailableDiskSpace()
      @JvmName("setAvailableDiskSpace")
      set(value) {
        _builder.setAvailableDiskSpace(value)
      }
    fun clearAvailableDiskSpace() {
      _builder.clearAvailableDiskSpace()
    }
    /**
     * @return Whether the availableDiskSpace field is set.
     */
    fun hasAvailableDiskSpace(): kotlin.Boolean {
      return _builder.hasAvailableDiskSpace()
    }

    /**
     * The date-like fields are plain strings, and the Dsl does no parsing or formatting. The text
     * assigned is exactly the text the built message carries.
     */
    var sdkAppInstallDate: kotlin.String
      @JvmName("getSdkAppInstallDate")
      get() = _builder.getSdkAppInstallDate()
      @JvmName("setSdkAppInstallDate")
      set(value) {
        _builder.setSdkAppInstallDate(value)
      }
    fun clearSdkAppInstallDate() {
      _builder.clearSdkAppInstallDate()
    }
    /**
     * @return Whether the sdkAppInstallDate field is set.
     */
    fun hasSdkAppInstallDate(): kotlin.Boolean {
      return _builder.hasSdkAppInstallDate()
    }

    var sdkAppOpenDate: kotlin.String
      @JvmName("getSdkAppOpenDate")
      get() = _builder.getSdkAppOpenDate()
      @JvmName("setSdkAppOpenDate")
      set(value) {
        _builder.setSdkAppOpenDate(value)
      }
    fun clearSdkAppOpenDate() {
      _builder.clearSdkAppOpenDate()
    }
    /**
     * @return Whether the sdkAppOpenDate field is set.
     */
    fun hasSdkAppOpenDate(): kotlin.Boolean {
      return _builder.hasSdkAppOpenDate()
    }

    /**
     * This value and sdkAppOpenDate are separate fields. Assigning a new open date does not move
     * the old one here, so a caller tracking both has to assign each explicitly.
     */
    var sdkPreviousAppOpenDate: kotlin.String
      @JvmName("getSdkPreviousAppOpenDate")
      get() = _builder.getSdkPreviousAppOpenDate()
      @JvmName("setSdkPreviousAppOpenDate")
      set(value) {
        _builder.setSdkPreviousAppOpenDate(value)
      }
    fun clearSdkPreviousAppOpenDate() {
      _builder.clearSdkPreviousAppOpenDate()
    }
    /**
     * @return Whether the sdkPreviousAppOpenDate field is set.
     */
    fun hasSdkPreviousAppOpenDate(): kotlin.Boolean {
      return _builder.hasSdkPreviousAppOpenDate()
    }

    var nativeAppInstallDateV2: kotlin.String
      @JvmName("getNativeAppInstallDateV2")
      get() = _builder.getNativeAppInstallDateV2()
      @JvmName("setNativeAppInstallDateV2")
      set(value) {
        _builder.setNativeAppInstallDateV2(value)
      }
    fun clearNativeAppInstallDateV2() {
      _builder.clearNativeAppInstallDateV2()
    }
    /**
     * @return Whether the nativeAppInstallDateV2 field is set.
     */
    fun hasNativeAppInstallDateV2(): kotlin.Boolean {
      return _builder.hasNativeAppInstallDateV2()
    }

    /**
     * hasSessionId() turns true on any assignment, including an empty string, and turns false
     * again only through clearSessionId().
     */
    var sessionId: kotlin.String
      @JvmName("getSessionId")
      get() = _builder.getSessionId()
      @JvmName("setSessionId")
      set(value) {
        _builder.setSessionId(value)
      }
    fun clearSessionId() {
      _builder.clearSessionId()
    }
    /**
     * @return Whether the sessionId field is set.
     */
    fun hasSessionId(): kotlin.Boolean {
      return _builder.hasSessionId()
    }

    var sessionStartDate: kotlin.String
      @JvmName("getSessionStartDate")
      get() = _builder.getSessionStartDate()
      @JvmName("setSessionStartDate")
      set(value) {
        _builder.setSessionStartDate(value)
      }
    fun clearSessionStartDate() {
      _builder.clearSessionStartDate()
    }
    /**
     * @return Whether the sessionStartDate field is set.
     */
    fun hasSessionStartDate(): kotlin.Boolean {
      return _builder.hasSessionStartDate()
    }

    var prevSessionStartDate: kotlin.String
      @JvmName("getPrevSessionStartDate")
      get() = _builder.getPrevSessionStartDate()
      @JvmName("setPrevSessionStartDate")
      set(value) {
        _builder.setPrevSessionStartDate(value)
      }
    fun clearPrevSessionStartDate() {
      _builder.clearPrevSessionStartDate()
    }
    /**
     * @return Whether the prevSessionStartDate field is set.
     */
    fun hasPrevSessionStartDate(): kotlin.Boolean {
      return _builder.hasPrevSessionStartDate()
    }

    /**
     * Counters in this Dsl are plain Int values with no increment helper, so bumping one means
     * reading and reassigning it. For example, sessionCountSinceInstall = sessionCountSinceInstall
     * + 1 on an unset field reads 0, stores 1 and marks the field present.
     */
    var sessionCountSinceInstall: kotlin.Int
      @JvmName("getSessionCountSinceInstall")
      get() = _builder.getSessionCountSinceInstall()
      @JvmName("setSessionCountSinceInstall")
      set(value) {
        _builder.setSessionCountSinceInstall(value)
      }
    fun clearSessionCountSinceInstall() {
      _builder.clearSessionCountSinceInstall()
    }
    /**
     * @return Whether the sessionCountSinceInstall field is set.
     */
    fun hasSessionCountSinceInstall(): kotlin.Boolean {
      return _builder.hasSessionCountSinceInstall()
    }

    /**
     * Kotlin Int arithmetic is unchecked, so read-and-reassign on these counters wraps on
     * overflow. A stored Int.MAX_VALUE plus 1 is saved as Int.MIN_VALUE without any error from the
     * builder.
     */
    var appOpenCountSinceInstall: kotlin.Int
      @JvmName("getAppOpenCountSinceInstall")
      get() = _builder.getAppOpenCountSinceInstall()
      @JvmName("setAppOpenCountSinceInstall")
      set(value) {
        _builder.setAppOpenCountSinceInstall(value)
      }
    fun clearAppOpenCountSinceInstall() {
      _builder.clearAppOpenCountSinceInstall()
    }
    /**
     * @return Whether the appOpenCountSinceInstall field is set.
     */
    fun hasAppOpenCountSinceInstall(): kotlin.Boolean {
      return _builder.hasAppOpenCountSinceInstall()
    }

    /**
     * Width and height are stored separately, each with its own presence flag, so a message can
     * carry one without the other. Nothing here adjusts them to match orientation.
     */
    var screenWidth: kotlin.Int
      @JvmName("getScreenWidth")
      get() = _builder.getScreenWidth()
      @JvmName("setScreenWidth")
      set(value) {
        _builder.setScreenWidth(value)
      }
    fun clearScreenWidth() {
      _builder.clearScreenWidth()
    }
    /**
     * @return Whether the screenWidth field is set.
     */
    fun hasScreenWidth(): kotlin.Boolean {
      return _builder.hasScreenWidth()
    }

    var screenHeight: kotlin.Int
      @JvmName("getScreenHeight")
      get() = _builder.getScreenHeight()
      @JvmName("setScreenHeight")
      set(value) {
        _builder.setScreenHeight(value)
      }
    fun clearScreenHeight() {
      _builder.clearScreenHeight()
    }
    /**
     * @return Whether the screenHeight field is set.
     */
    fun hasScreenHeight(): kotlin.Boolean {
      return _builder.hasScreenHeight()
    }

    var ppi: kotlin.Int
      @JvmName("getPpi")
      get() = _builder.getPpi()
      @JvmName("setPpi")
      set(value) {
        _builder.setPpi(value)
      }
    fun clearPpi() {
      _builder.clearPpi()
    }
    /**
     * @return Whether the ppi field is set.
     */
    fun hasPpi(): kotlin.Boolean {
      return _builder.hasPpi()
    }

    /**
     * appVersion has no presence flag, so after building, the empty default and an explicitly
     * empty version look the same.
     */
    var appVersion: kotlin.String
      @JvmName("getAppVersion")
      get() = _builder.getAppVersion()
      @JvmName("setAppVersion")
      set(value) {
        _builder.setAppVersion(value)
      }
    fun clearAppVersion() {
      _builder.clearAppVersion()
    }

    /**
     * Flags such as doNotSell are Int, not Boolean, so the Dsl accepts any integer. The meaning of
     * values other than 0 and 1 is not fixed by this code.
     */
    var doNotSell: kotlin.Int
      @JvmName("getDoNotSell")
      get() = _builder.getDoNotSell()
      @JvmName("setDoNotSell")
      set(value) {
        _builder.setDoNotSell(value)
      }
    fun clearDoNotSell() {
      _builder.clearDoNotSell()
    }
    /**
     * @return Whether the doNotSell field is set.
     */
    fun hasDoNotSell(): kotlin.Boolean {
      return _builder.hasDoNotSell()
    }

    var doNotDist: kotlin.Int
      @JvmName("getDoNotDist")
      get() = _builder.getDoNotDist()
      @JvmName("setDoNotDist")
      set(value) {
        _builder.setDoNotDist(value)
      }
    fun clearDoNotDist() {
      _builder.clearDoNotDist()
    }
    /**
     * @return Whether the doNotDist field is set.
     */
    fun hasDoNotDist(): kotlin.Boolean {
      return _builder.hasDoNotDist()
    }

    /**
     * The explicit JvmName matters for properties whose names start with "is". Without it, Kotlin
     * would name the JVM getter isEmulator() and the setter setEmulator(). The annotations keep
     * the accessors as getIsEmulator and setIsEmulator, matching the builder's own method names.
     */
    var isEmulator: kotlin.Int
      @JvmName("getIsEmulator")
      get() = _builder.getIsEmulator()
      @JvmName("setIsEmulator")
      set(value) {
        _builder.setIsEmulator(value)
      }
    fun clearIsEmulator() {
      _builder.clearIsEmulator()
    }
    /**
     * @return Whether the isEmulator field is set.
     */
    fun hasIsEmulator(): kotlin.Boolean {
      return _builder.hasIsEmulator()
    }

    /**
     * Uses the same is-prefix naming as isEmulator. The value is an Int flag with presence
     * tracking, so hasIsRooted() separates an explicit 0 from a value that was never set.
     */
    var isRooted: kotlin.Int
      @JvmName("getIsRooted")
      get() = _builder.getIsRooted()
      @JvmName("setIsRooted")
      set(value) {
        _builder.setIsRooted(value)
      }
    fun clearIsRooted() {
      _builder.clearIsRooted()
    }
    /**
     * @return Whether the isRooted field is set.
     */
    fun hasIsRooted(): kotlin.Boolean {
      return _builder.hasIsRooted()
    }

    var limitAdTracking: kotlin.Int
      @JvmName("getLimitAdTracking")
      get() = _builder.getLimitAdTracking()
      @JvmName("setLimitAdTracking")
      set(value) {
        _builder.setLimitAdTracking(value)
      }
    fun clearLimitAdTracking() {
      _builder.clearLimitAdTracking()
    }
    /**
     * @return Whether the limitAdTracking field is set.
     */
    fun hasLimitAdTracking(): kotlin.Boolean {
      return _builder.hasLimitAdTracking()
    }

    /**
     * adsConsentGiven has no has-method, so leaving it unset and assigning 0 produce equal
     * messages. Only a non-zero value can be told apart from not having been filled in.
     */
    var adsConsentGiven: kotlin.Int
      @JvmName("getAdsConsentGiven")
      get() = _builder.getAdsConsentGiven()
      @JvmName("setAdsConsentGiven")
      set(value) {
        _builder.setAdsConsentGiven(value)
      }
    fun clearAdsConsentGiven() {
      _builder.clearAdsConsentGiven()
    }

    var carrierName: kotlin.String
      @JvmName("getCarrierName")
      get() = _builder.getCarrierName()
      @JvmName("setCarrierName")
      set(value) {
        _builder.setCarrierName(value)
      }
    fun clearCarrierName() {
      _builder.clearCarrierName()
    }
    /**
     * @return Whether the carrierName field is set.
     */
    fun hasCarrierName(): kotlin.Boolean {
      return _builder.hasCarrierName()
    }

    /**
     * mcc and mnc are plain Ints, each with its own presence flag. Being integers, they cannot
     * keep leading zeros: text "01" converted with toInt() is stored and read back as 1.
     */
    var mcc: kotlin.Int
      @JvmName("getMcc")
      get() = _builder.getMcc()
      @JvmName("setMcc")
      set(value) {
        _builder.setMcc(value)
      }
    fun clearMcc() {
      _builder.clearMcc()
    }
    /**
     * @return Whether the mcc field is set.
     */
    fun hasMcc(): kotlin.Boolean {
      return _builder.hasMcc()
    }

    var mnc: kotlin.Int
      @JvmName("getMnc")
      get() = _builder.getMnc()
      @JvmName("setMnc")
      set(value) {
        _builder.setMnc(value)
      }
    fun clearMnc() {
      _builder.clearMnc()
    }
    /**
     * @return Whether the mnc field is set.
     */
    fun hasMnc(): kotlin.Boolean {
      return _builder.hasMnc()
    }

    /**
     * connectivity is free text with presence tracking, and this code enforces no set of allowed
     * values.
     */
    var connectivity: kotlin.String
      @JvmName("getConnectivity")
      get() = _builder.getConnectivity()
      @JvmName("setConnectivity")
      set(value) {
        _builder.setConnectivity(value)
      }
    fun clearConnectivity() {
      _builder.clearConnectivity()
    }
    /**
     * @return Whether the connectivity field is set.
     */
    fun hasConnectivity(): kotlin.Boolean {
      return _builder.hasConnectivity()
    }

    /**
     * orientation has no presence flag. Reading it before any assignment yields the default empty
     * string, the same result as after clearOrientation().
     */
    var orientation: kotlin.String
      @JvmName("getOrientation")
      get() = _builder.getOrientation()
      @JvmName("setOrientation")
      set(value) {
        _builder.setOrientation(value)
      }
    fun clearOrientation() {
      _builder.clearOrientation()
    }

    /**
     * thermalState is an Int rather than an enum, so the Dsl accepts any number. Any mapping from
     * a richer status type has to happen before assignment.
     */
    var thermalState: kotlin.Int
      @JvmName("getThermalState")
      get() = _builder.getThermalState()
      @JvmName("setThermalState")
      set(value) {
        _builder.setThermalState(value)
      }
    fun clearThermalState() {
      _builder.clearThermalState()
    }
    /**
     * @return Whether the thermalState field is set.
     */
    fun hasThermalState(): kotlin.Boolean {
      return _builder.hasThermalState()
    }

    /**
     * Uses the same is-prefix naming as isEmulator, so the JVM accessors stay getIsWalking and
     * setIsWalking.
     */
    var isWalking: kotlin.Int
      @JvmName("getIsWalking")
      get() = _builder.getIsWalking()
      @JvmName("setIsWalking")
      set(value) {
        _builder.setIsWalking(value)
      }
    fun clearIsWalking() {
      _builder.clearIsWalking()
    }
    /**
     * @return Whether the isWalking field is set.
     */
    fun hasIsWalking(): kotlin.Boolean {
      return _builder.hasIsWalking()
    }

    /**
     * totalTime and playTime are independent Ints. No relation such as playTime <= totalTime is
     * checked when either one is set.
     */
    var totalTime: kotlin.Int
      @JvmName("getTotalTime")
      get() = _builder.getTotalTime()
      @JvmName("setTotalTime")
      set(value) {
        _builder.setTotalTime(value)
      }
    fun clearTotalTime() {
      _builder.clearTotalTime()
    }
    /**
     * @return Whether the totalTime field is set.
     */
    fun hasTotalTime(): kotlin.Boolean {
      return _builder.hasTotalTime()
    }

    var playTime: kotlin.Int
      @JvmName("getPlayTime")
      get() = _builder.getPlayTime()
      @JvmName("setPlayTime")
      set(value) {
        _builder.setPlayTime(value)
      }
    fun clearPlayTime() {
      _builder.clearPlayTime()
    }
    /**
     * @return Whether the playTime field is set.
     */
    fun hasPlayTime(): kotlin.Boolean {
      return _builder.hasPlayTime()
    }

    /**
     * The sdk-prefixed and native V2 fields are separate from totalTime and the plain counters.
     * Writing one never updates another, so each group has to be filled on its own.
     */
    var sdkTotalTime: kotlin.Int
      @JvmName("getSdkTotalTime")
      get() = _builder.getSdkTotalTime()
      @JvmName("setSdkTotalTime")
      set(value) {
        _builder.setSdkTotalTime(value)
      }
    fun clearSdkTotalTime() {
      _builder.clearSdkTotalTime()
    }
    /**
     * @return Whether the sdkTotalTime field is set.
     */
    fun hasSdkTotalTime(): kotlin.Boolean {
      return _builder.hasSdkTotalTime()
    }

    var sdkAppOpenCountSinceInstall: kotlin.Int
      @JvmName("getSdkAppOpenCountSinceInstall")
      get() = _builder.getSdkAppOpenCountSinceInstall()
      @JvmName("setSdkAppOpenCountSinceInstall")
      set(value) {
        _builder.setSdkAppOpenCountSinceInstall(value)
      }
    fun clearSdkAppOpenCountSinceInstall() {
      _builder.clearSdkAppOpenCountSinceInstall()
    }
    /**
     * @return Whether the sdkAppOpenCountSinceInstall field is set.
     */
    fun hasSdkAppOpenCountSinceInstall(): kotlin.Boolean {
      return _builder.hasSdkAppOpenCountSinceInstall()
    }

    var sdkSessionCountSinceInstall: kotlin.Int
      @JvmName("getSdkSessionCountSinceInstall")
      get() = _builder.getSdkSessionCountSinceInstall()
      @JvmName("setSdkSessionCountSinceInstall")
      set(value) {
        _builder.setSdkSessionCountSinceInstall(value)
      }
    fun clearSdkSessionCountSinceInstall() {
      _builder.clearSdkSessionCountSinceInstall()
    }
    /**
     * @return Whether the sdkSessionCountSinceInstall field is set.
     */
    fun hasSdkSessionCountSinceInstall(): kotlin.Boolean {
      return _builder.hasSdkSessionCountSinceInstall()
    }

    var nativeTotalTimeV2: kotlin.Int
      @JvmName("getNativeTotalTimeV2")
      get() = _builder.getNativeTotalTimeV2()
      @JvmName("setNativeTotalTimeV2")
      set(value) {
        _builder.setNativeTotalTimeV2(value)
      }
    fun clearNativeTotalTimeV2() {
      _builder.clearNativeTotalTimeV2()
    }
    /**
     * @return Whether the nativeTotalTimeV2 field is set.
     */
    fun hasNativeTotalTimeV2(): kotlin.Boolean {
      return _builder.hasNativeTotalTimeV2()
    }

    var nativeAppOpenCountSinceInstallV2: kotlin.Int
      @JvmName("getNativeAppOpenCountSinceInstallV2")
      get() = _builder.getNativeAppOpenCountSinceInstallV2()
      @JvmName("setNativeAppOpenCountSinceInstallV2")
      set(value) {
        _builder.setNativeAppOpenCountSinceInstallV2(value)
      }
    fun clearNativeAppOpenCountSinceInstallV2() {
      _builder.clearNativeAppOpenCountSinceInstallV2()
    }
    /**
     * @return Whether the nativeAppOpenCountSinceInstallV2 field is set.
     */
    fun hasNativeAppOpenCountSinceInstallV2(): kotlin.Boolean {
      return _builder.hasNativeAppOpenCountSinceInstallV2()
    }

    var nativeSessionCountSinceInstallV2: kotlin.Int
      @JvmName("getNativeSessionCountSinceInstallV2")
      get() = _builder.getNativeSessionCountSinceInstallV2()
      @JvmName("setNativeSessionCountSinceInstallV2")
      set(value) {
        _builder.setNativeSessionCountSinceInstallV2(value)
      }
    fun clearNativeSessionCountSinceInstallV2() {
      _builder.clearNativeSessionCountSinceInstallV2()
    }
    /**
     * @return Whether the nativeSessionCountSinceInstallV2 field is set.
     */
    fun hasNativeSessionCountSinceInstallV2(): kotlin.Boolean {
      return _builder.hasNativeSessionCountSinceInstallV2()
    }

    var nativeAppOpenDateV2: kotlin.String
      @JvmName("getNativeAppOpenDateV2")
      get() = _builder.getNativeAppOpenDateV2()
      @JvmName("setNativeAppOpenDateV2")
      set(value) {
        _builder.setNativeAppOpenDateV2(value)
      }
    fun clearNativeAppOpenDateV2() {
      _builder.clearNativeAppOpenDateV2()
    }
    /**
     * @return Whether the nativeAppOpenDateV2 field is set.
     */
    fun hasNativeAppOpenDateV2(): kotlin.Boolean {
      return _builder.hasNativeAppOpenDateV2()
    }

    var nativePreviousAppOpenDateV2: kotlin.String
      @JvmName("getNativePreviousAppOpenDateV2")
      get() = _builder.getNativePreviousAppOpenDateV2()
      @JvmName("setNativePreviousAppOpenDateV2")
      set(value) {
        _builder.setNativePreviousAppOpenDateV2(value)
      }
    fun clearNativePreviousAppOpenDateV2() {
      _builder.clearNativePreviousAppOpenDateV2()
    }
    /**
     * @return Whether the nativePreviousAppOpenDateV2 field is set.
     */
    fun hasNativePreviousAppOpenDateV2(): kotlin.Boolean {
      return _builder.hasNativePreviousAppOpenDateV2()
    }

    /**
     * For a message-typed field, the getter never returns null. When the field is unset it returns
     * the PerformanceMetrics default instance, whose own fields are all at their defaults. Use
     * hasPerfMetrics() or perfMetricsOrNull to tell an unset field from an explicitly assigned
     * empty message.
     */
    var perfMetrics: adn.analytics.Analytics.PerformanceMetrics
      @JvmName("getPerfMetrics")
      get() = _builder.getPerfMetrics()
      @JvmName("setPerfMetrics")
      set(value) {
        // Assignment replaces the whole nested message and does not merge it with one already
        // present. Fields set in an earlier PerformanceMetrics are lost unless the new value
        // carries them too.
        _builder.setPerfMetrics(value)
      }
    fun clearPerfMetrics() {
      _builder.clearPerfMetrics()
    }
    /**
     * @return Whether the perfMetrics field is set.
     */
    fun hasPerfMetrics(): kotlin.Boolean {
      return _builder.hasPerfMetrics()
    }
    /**
     * This property is an extension on Dsl declared inside Dsl, so it can be used only where a Dsl
     * is the receiver. It forwards to the top-level perfMetricsOrNull on the builder and is null
     * exactly when hasPerfMetrics() is false.
     */
    val adn.analytics.AnalyticsDataKt.Dsl.perfMetricsOrNull: adn.analytics.Analytics.PerformanceMetrics?
      get() = _builder.perfMetricsOrNull

    var appstoreId: kotlin.String
      @JvmName("getAppstoreId")
      get() = _builder.getAppstoreId()
      @JvmName("setAppstoreId")
      set(value) {
        _builder.setAppstoreId(value)
      }
    fun clearAppstoreId() {
      _builder.clearAppstoreId()
    }
    /**
     * @return Whether the appstoreId field is set.
     */
    fun hasAppstoreId(): kotlin.Boolean {
      return _builder.hasAppstoreId()
    }

    /**
     * Holds a protobuf Struct, a map from string keys to JSON-like values, so any set of keyed
     * signals fits in one field. Like other message fields, the getter returns an empty Struct
     * rather than null when the field is unset.
     */
    var contextsdkSignals: com.google.protobuf.Struct
      @JvmName("getContextsdkSignals")
      get() = _builder.getContextsdkSignals()
      @JvmName("setContextsdkSignals")
      set(value) {
        _builder.setContextsdkSignals(value)
      }
    fun clearContextsdkSignals() {
      _builder.clearContextsdkSignals()
    }
    /**
     * @return Whether the contextsdkSignals field is set.
     */
    fun hasContextsdkSignals(): kotlin.Boolean {
      return _builder.hasContextsdkSignals()
    }

    /**
     * gameCountSinceInstall, gameCount and gameCountSuccess are independent Ints. Nothing checks
     * that successes stay within the total, or derives one count from another.
     */
    var gameCountSinceInstall: kotlin.Int
      @JvmName("getGameCountSinceInstall")
      get() = _builder.getGameCountSinceInstall()
      @JvmName("setGameCountSinceInstall")
      set(value) {
        _builder.setGameCountSinceInstall(value)
      }
    fun clearGameCountSinceInstall() {
      _builder.clearGameCountSinceInstall()
    }
    /**
     * @return Whether the gameCountSinceInstall field is set.
     */
    fun hasGameCountSinceInstall(): kotlin.Boolean {
      return _builder.hasGameCountSinceInstall()
    }

    var gameCount: kotlin.Int
      @JvmName("getGameCount")
      get() = _builder.getGameCount()
      @JvmName("setGameCount")
      set(value) {
        _builder.setGameCount(value)
      }
    fun clearGameCount() {
      _builder.clearGameCount()
    }
    /**
     * @return Whether the gameCount field is set.
     */
    fun hasGameCount(): kotlin.Boolean {
      return _builder.hasGameCount()
    }

    var gameCountSuccess: kotlin.Int
      @JvmName("getGameCountSuccess")
      get() = _builder.getGameCountSuccess()
      @JvmName("setGameCountSuccess")
      set(value) {
        _builder.setGameCountSuccess(value)
      }
    fun clearGameCountSuccess() {
      _builder.clearGameCountSuccess()
    }
    /**
     * @return Whether the gameCountSuccess field is set.
     */
    fun hasGameCountSuccess(): kotlin.Boolean {
      return _builder.hasGameCountSuccess()
    }

    var lowMemoryWarningCount: kotlin.Int
      @JvmName("getLowMemoryWarningCount")
      get() = _builder.getLowMemoryWarningCount()
      @JvmName("setLowMemoryWarningCount")
      set(value) {
        _builder.setLowMemoryWarningCount(value)
      }
    fun clearLowMemoryWarningCount() {
      _builder.clearLowMemoryWarningCount()
    }
    /**
     * @return Whether the lowMemoryWarningCount field is set.
     */
    fun hasLowMemoryWarningCount(): kotlin.Boolean {
      return _builder.hasLowMemoryWarningCount()
    }

    /**
     * A Long, unlike the Int counters around it. This code does not fix its unit, so the writer
     * and the reader of the message must agree on it.
     */
    var timeSinceLastLowMemoryWarning: kotlin.Long
      @JvmName("getTimeSinceLastLowMemoryWarning")
      get() = _builder.getTimeSinceLastLowMemoryWarning()
      @JvmName("setTimeSinceLastLowMemoryWarning")
      set(value) {
        _builder.setTimeSinceLastLowMemoryWarning(value)
      }
    fun clearTimeSinceLastLowMemoryWarning() {
      _builder.clearTimeSinceLastLowMemoryWarning()
    }
    /**
     * @return Whether the timeSinceLastLowMemoryWarning field is set.
     */
    fun hasTimeSinceLastLowMemoryWarning(): kotlin.Boolean {
      return _builder.hasTimeSinceLastLowMemoryWarning()
    }

    /**
     * The property name already begins with "has", so its presence check is hasHasMemoryWarning().
     * The getter, getHasMemoryWarning, returns the stored Int and says nothing about presence. For
     * example, hasMemoryWarning = 0 reads back 0 while hasHasMemoryWarning() is true.
     */
    var hasMemoryWarning: kotlin.Int
      @JvmName("getHasMemoryWarning")
      get() = _builder.getHasMemoryWarning()
      @JvmName("setHasMemoryWarning")
      set(value) {
        _builder.setHasMemoryWarning(value)
      }
    fun clearHasMemoryWarning() {
      _builder.clearHasMemoryWarning()
    }
    /**
     * @return Whether the hasMemoryWarning field is set.
     */
    fun hasHasMemoryWarning(): kotlin.Boolean {
      return _builder.hasHasMemoryWarning()
    }

    var gpuVendor: kotlin.String
      @JvmName("getGpuVendor")
      get() = _builder.getGpuVendor()
      @JvmName("setGpuVendor")
      set(value) {
        _builder.setGpuVendor(value)
      }
    fun clearGpuVendor() {
      _builder.clearGpuVendor()
    }
    /**
     * @return Whether the gpuVendor field is set.
     */
    fun hasGpuVendor(): kotlin.Boolean {
      return _builder.hasGpuVendor()
    }

    var openglVersion: kotlin.String
      @JvmName("getOpenglVersion")
      get() = _builder.getOpenglVersion()
      @JvmName("setOpenglVersion")
      set(value) {
        _builder.setOpenglVersion(value)
      }
    fun clearOpenglVersion() {
      _builder.clearOpenglVersion()
    }
    /**
     * @return Whether the openglVersion field is set.
     */
    fun hasOpenglVersion(): kotlin.Boolean {
      return _builder.hasOpenglVersion()
    }

    /**
     * Identifier strings are stored exactly as given, with no format check at this layer. An empty
     * or malformed value is accepted, and its has-check still reports it as set.
     */
    var gaid: kotlin.String
      @JvmName("getGaid")
      get() = _builder.getGaid()
      @JvmName("setGaid")
      set(value) {
        _builder.setGaid(value)
      }
    fun clearGaid() {
      _builder.clearGaid()
    }
    /**
     * @return Whether the gaid field is set.
     */
    fun hasGaid(): kotlin.Boolean {
      return _builder.hasGaid()
    }

    var idfv: kotlin.String
      @JvmName("getIdfv")
      get() = _builder.getIdfv()
      @JvmName("setIdfv")
      set(value) {
        _builder.setIdfv(value)
      }
    fun clearIdfv() {
      _builder.clearIdfv()
    }
    /**
     * @return Whether the idfv field is set.
     */
    fun hasIdfv(): kotlin.Boolean {
      return _builder.hasIdfv()
    }

    /**
     * Follows the same presence rule as gaid: any assignment, even of an empty string, marks the
     * field present until clearIdfa() runs.
     */
    var idfa: kotlin.String
      @JvmName("getIdfa")
      get() = _builder.getIdfa()
      @JvmName("setIdfa")
      set(value) {
        _builder.setIdfa(value)
      }
    fun clearIdfa() {
      _builder.clearIdfa()
    }
    /**
     * @return Whether the idfa field is set.
     */
    fun hasIdfa(): kotlin.Boolean {
      return _builder.hasIdfa()
    }

    /**
     * Stored as free text rather than an enum, so any status string is accepted as it stands.
     */
    var idfaAuthorizationStatus: kotlin.String
      @JvmName("getIdfaAuthorizationStatus")
      get() = _builder.getIdfaAuthorizationStatus()
      @JvmName("setIdfaAuthorizationStatus")
      set(value) {
        _builder.setIdfaAuthorizationStatus(value)
      }
    fun clearIdfaAuthorizationStatus() {
      _builder.clearIdfaAuthorizationStatus()
    }
    /**
     * @return Whether the idfaAuthorizationStatus field is set.
     */
    fun hasIdfaAuthorizationStatus(): kotlin.Boolean {
      return _builder.hasIdfaAuthorizationStatus()
    }

    /**
     * Another has-prefixed Int, whose presence check is hasHasSkipPriorRv(). Mixing up the two
     * would test presence where the stored value was meant, or the reverse.
     */
    var hasSkipPriorRv: kotlin.Int
      @JvmName("getHasSkipPriorRv")
      get() = _builder.getHasSkipPriorRv()
      @JvmName("setHasSkipPriorRv")
      set(value) {
        _builder.setHasSkipPriorRv(value)
      }
    fun clearHasSkipPriorRv() {
      _builder.clearHasSkipPriorRv()
    }
    /**
     * @return Whether the hasSkipPriorRv field is set.
     */
    fun hasHasSkipPriorRv(): kotlin.Boolean {
      return _builder.hasHasSkipPriorRv()
    }

    var isPremium: kotlin.Int
      @JvmName("getIsPremium")
      get() = _builder.getIsPremium()
      @JvmName("setIsPremium")
      set(value) {
        _builder.setIsPremium(value)
      }
    fun clearIsPremium() {
      _builder.clearIsPremium()
    }
    /**
     * @return Whether the isPremium field is set.
     */
    fun hasIsPremium(): kotlin.Boolean {
      return _builder.hasIsPremium()
    }

    /**
     * Uses the same is-prefix naming, so the accessors stay getIsNeftaIncluded and
     * setIsNeftaIncluded.
     */
    var isNeftaIncluded: kotlin.Int
      @JvmName("getIsNeftaIncluded")
      get() = _builder.getIsNeftaIncluded()
      @JvmName("setIsNeftaIncluded")
      set(value) {
        _builder.setIsNeftaIncluded(value)
      }
    fun clearIsNeftaIncluded() {
      _builder.clearIsNeftaIncluded()
    }
    /**
     * @return Whether the isNeftaIncluded field is set.
     */
    fun hasIsNeftaIncluded(): kotlin.Boolean {
      return _builder.hasIsNeftaIncluded()
    }

    /**
     * appsetId and appsetIdScope are separate fields. Setting the id does not set a scope, so
     * check hasAppsetIdScope() before relying on the scope value.
     */
    var appsetId: kotlin.String
      @JvmName("getAppsetId")
      get() = _builder.getAppsetId()
      @JvmName("setAppsetId")
      set(value) {
        _builder.setAppsetId(value)
      }
    fun clearAppsetId() {
      _builder.clearAppsetId()
    }
    /**
     * @return Whether the appsetId field is set.
     */
    fun hasAppsetId(): kotlin.Boolean {
      return _builder.hasAppsetId()
    }

    var appsetIdScope: kotlin.Int
      @JvmName("getAppsetIdScope")
      get() = _builder.getAppsetIdScope()
      @JvmName("setAppsetIdScope")
      set(value) {
        _builder.setAppsetIdScope(value)
      }
    fun clearAppsetIdScope() {
      _builder.clearAppsetIdScope()
    }
    /**
     * @return Whether the appsetIdScope field is set.
     */
    fun hasAppsetIdScope(): kotlin.Boolean {
      return _builder.hasAppsetIdScope()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class CountClickProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * A read-only DslList view over the builder's current countClick entries. The CountClickProxy
      * type parameter is what lets the add, set and clear extensions below bind to countClick
      * only, because countWonReq and countImp hold the same CountInfo element type.
      */
     val countClick: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>
      /**
       * Each read wraps getCountClickList() afresh. Changes must go through the extension
       * functions below, which call the builder, not through the list itself.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getCountClickList()
      )
    /**
     * @param value The countClick to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addCountClick")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.add(value: adn.analytics.Analytics.CountInfo) {
      /**
       * Appends one element at the end, so entries keep insertion order. Adding the same CountInfo
       * twice stores two entries, because repeated fields do not remove duplicates.
       */
      _builder.addCountClick(value)
    }/**
     * @param value The countClick to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignCountClick")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.plusAssign(value: adn.analytics.Analytics.CountInfo) {
      // Lets callers write countClick += info. Being inline, it compiles down to the add call
      // above.
      add(value)
    }/**
     * @param values The countClick to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllCountClick")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      // countClick += listOf(a, b) resolves here because the right side is an Iterable. It appends
      // a, then b, after any existing entries; an empty iterable leaves the list unchanged.
      addAll(values)
    }/**
     * @param values The countClick to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllCountClick")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      // Appends every element in iteration order through a single builder call. The builder
      // rejects null elements, which the non-null element type already rules out for Kotlin
      // callers.
      _builder.addAllCountClick(values)
    }/**
     * @param index The index to set the value at.
     * @param value The countClick to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setCountClick")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.CountInfo) {
      // Replaces the element at index, which must lie in 0 until size. With two entries, set(1, x)
      // overwrites the second, while set(2, x) throws IndexOutOfBoundsException instead of
      // appending.
      _builder.setCountClick(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearCountClick")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountClickProxy>.clear() {
      // Removes every countClick entry, after which countClick reads as an empty list.
      // countWonReq, countImp and all other fields are left untouched.
      _builder.clearCountClick()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class CountWonReqProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * Shares CountInfo with countClick and countImp. The separate CountWonReqProxy type is what
      * stops countWonReq.add(x) from resolving to the countClick extension and writing into the
      * wrong field.
      */
     val countWonReq: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getCountWonReqList()
      )
    /**
     * @param value The countWonReq to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addCountWonReq")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.add(value: adn.analytics.Analytics.CountInfo) {
      /**
       * Appends to countWonReq only. The extension's receiver type, not the list's contents,
       * selects addCountWonReq.
       */
      _builder.addCountWonReq(value)
    }/**
     * @param value The countWonReq to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignCountWonReq")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.plusAssign(value: adn.analytics.Analytics.CountInfo) {
      add(value)
    }/**
     * @param values The countWonReq to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllCountWonReq")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      addAll(values)
    }/**
     * @param values The countWonReq to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllCountWonReq")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      // Appends in iteration order after any existing countWonReq entries; duplicates are kept.
      _builder.addAllCountWonReq(values)
    }/**
     * @param index The index to set the value at.
     * @param value The countWonReq to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setCountWonReq")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.CountInfo) {
      // The index must already exist. Setting at the current size throws rather than growing the
      // list.
      _builder.setCountWonReq(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearCountWonReq")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountWonReqProxy>.clear() {
      // Empties countWonReq alone; the other two CountInfo lists keep their entries.
      _builder.clearCountWonReq()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class CountImpProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * The third CountInfo list. Its operations mirror countClick, each forwarding to the matching
      * countImp builder method.
      */
     val countImp: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getCountImpList()
      )
    /**
     * @param value The countImp to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addCountImp")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.add(value: adn.analytics.Analytics.CountInfo) {
      _builder.addCountImp(value)
    }/**
     * @param value The countImp to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignCountImp")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.plusAssign(value: adn.analytics.Analytics.CountInfo) {
      // Makes countImp += info equivalent to the add call just above.
      add(value)
    }/**
     * @param values The countImp to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllCountImp")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      addAll(values)
    }/**
     * @param values The countImp to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllCountImp")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.CountInfo>) {
      _builder.addAllCountImp(values)
    }/**
     * @param index The index to set the value at.
     * @param value The countImp to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setCountImp")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.CountInfo) {
      // Overwrites one existing countImp entry in place, so the list's size does not change.
      _builder.setCountImp(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearCountImp")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.CountInfo, CountImpProxy>.clear() {
      _builder.clearCountImp()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class KeyboardLangProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * A repeated string list rather than a message list. Order follows insertion and duplicates
      * are kept, so adding the same language twice yields two entries.
      */
     val keyboardLang: com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getKeyboardLangList()
      )
    /**
     * @param value The keyboardLang to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addKeyboardLang")
    fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.add(value: kotlin.String) {
      /**
       * The builder's string add rejects null; the Kotlin String parameter already excludes it
       * here.
       */
      _builder.addKeyboardLang(value)
    }/**
     * @param value The keyboardLang to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignKeyboardLang")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.plusAssign(value: kotlin.String) {
      add(value)
    }/**
     * @param values The keyboardLang to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllKeyboardLang")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) {
      addAll(values)
    }/**
     * @param values The keyboardLang to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllKeyboardLang")
    fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>) {
      _builder.addAllKeyboardLang(values)
    }/**
     * @param index The index to set the value at.
     * @param value The keyboardLang to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setKeyboardLang")
    operator fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.set(index: kotlin.Int, value: kotlin.String) {
      // Replaces the string at index; an index outside 0 until size throws instead of appending.
      _builder.setKeyboardLang(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearKeyboardLang")
    fun com.google.protobuf.kotlin.DslList<kotlin.String, KeyboardLangProxy>.clear() {
      _builder.clearKeyboardLang()
    }


    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class PurchaseSinceInstallProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * Each Purchase is one list entry. This Dsl applies no cap, so the list grows by one per add
      * until clear() empties it.
      */
     val purchaseSinceInstall: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getPurchaseSinceInstallList()
      )
    /**
     * @param value The purchaseSinceInstall to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addPurchaseSinceInstall")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.add(value: adn.analytics.Analytics.Purchase) {
      _builder.addPurchaseSinceInstall(value)
    }/**
     * @param value The purchaseSinceInstall to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignPurchaseSinceInstall")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.plusAssign(value: adn.analytics.Analytics.Purchase) {
      add(value)
    }/**
     * @param values The purchaseSinceInstall to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllPurchaseSinceInstall")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.Purchase>) {
      addAll(values)
    }/**
     * @param values The purchaseSinceInstall to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllPurchaseSinceInstall")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.Purchase>) {
      // Appends the purchases in iteration order, keeping any already present.
      _builder.addAllPurchaseSinceInstall(values)
    }/**
     * @param index The index to set the value at.
     * @param value The purchaseSinceInstall to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setPurchaseSinceInstall")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.Purchase) {
      _builder.setPurchaseSinceInstall(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearPurchaseSinceInstall")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.Purchase, PurchaseSinceInstallProxy>.clear() {
      // Drops every stored purchase at once; there is no single-entry removal in this Dsl.
      _builder.clearPurchaseSinceInstall()
    }

    /**
     * revGen and revGenSinceInstall share the RevenueGeneration type but are separate fields.
     * Assigning one never updates the other.
     */
    var revGen: adn.analytics.Analytics.RevenueGeneration
      @JvmName("getRevGen")
      get() = _builder.getRevGen()
      @JvmName("setRevGen")
      set(value) {
        // Replaces the whole RevenueGeneration message rather than merging it into the current
        // one.
        _builder.setRevGen(value)
      }
    fun clearRevGen() {
      _builder.clearRevGen()
    }
    /**
     * @return Whether the revGen field is set.
     */
    fun hasRevGen(): kotlin.Boolean {
      return _builder.hasRevGen()
    }
    /**
     * Available only where a Dsl is the receiver. It is null exactly when hasRevGen() is false,
     * and otherwise returns the stored message, even if that message is empty.
     */
    val adn.analytics.AnalyticsDataKt.Dsl.revGenOrNull: adn.analytics.Analytics.RevenueGeneration?
      get() = _builder.revGenOrNull

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class PrevXSessionDescProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * prevXSessionDesc, lastXSessionDesc and firstXSessionDesc all hold AdInfo. Each has its own
      * proxy type so that list operations resolve per field, and this Dsl applies no length limit
      * to any of them.
      */
     val prevXSessionDesc: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getPrevXSessionDescList()
      )
    /**
     * @param value The prevXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addPrevXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.add(value: adn.analytics.Analytics.AdInfo) {
      /**
       * Appends to prevXSessionDesc only; the proxy type keeps it apart from the other two AdInfo
       * lists.
       */
      _builder.addPrevXSessionDesc(value)
    }/**
     * @param value The prevXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignPrevXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.plusAssign(value: adn.analytics.Analytics.AdInfo) {
      add(value)
    }/**
     * @param values The prevXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllPrevXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      addAll(values)
    }/**
     * @param values The prevXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllPrevXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      // Appends the whole iterable, in order, to the end of prevXSessionDesc.
      _builder.addAllPrevXSessionDesc(values)
    }/**
     * @param index The index to set the value at.
     * @param value The prevXSessionDesc to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setPrevXSessionDesc")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.AdInfo) {
      // Overwrites an existing prevXSessionDesc entry; an out-of-range index throws.
      _builder.setPrevXSessionDesc(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearPrevXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, PrevXSessionDescProxy>.clear() {
      _builder.clearPrevXSessionDesc()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class LastXSessionDescProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * Second of the three AdInfo lists, separate in storage from prevXSessionDesc and
      * firstXSessionDesc.
      */
     val lastXSessionDesc: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getLastXSessionDescList()
      )
    /**
     * @param value The lastXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addLastXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.add(value: adn.analytics.Analytics.AdInfo) {
      /**
       * Appends to lastXSessionDesc. Keeping a fixed window of recent entries, if wanted, is up to
       * the caller, because nothing here removes older ones.
       */
      _builder.addLastXSessionDesc(value)
    }/**
     * @param value The lastXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignLastXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.plusAssign(value: adn.analytics.Analytics.AdInfo) {
      add(value)
    }/**
     * @param values The lastXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllLastXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      addAll(values)
    }/**
     * @param values The lastXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllLastXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      // Appends all given AdInfo entries after the existing ones, in iteration order.
      _builder.addAllLastXSessionDesc(values)
    }/**
     * @param index The index to set the value at.
     * @param value The lastXSessionDesc to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setLastXSessionDesc")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.AdInfo) {
      _builder.setLastXSessionDesc(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearLastXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, LastXSessionDescProxy>.clear() {
      // Empties lastXSessionDesc and leaves the other two AdInfo lists as they were.
      _builder.clearLastXSessionDesc()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class FirstXSessionDescProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * Third AdInfo list, holding its own entries independently of prevXSessionDesc and
      * lastXSessionDesc.
      */
     val firstXSessionDesc: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getFirstXSessionDescList()
      )
    /**
     * @param value The firstXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addFirstXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.add(value: adn.analytics.Analytics.AdInfo) {
      /**
       * Appends one AdInfo entry to firstXSessionDesc, keeping insertion order.
       */
      _builder.addFirstXSessionDesc(value)
    }/**
     * @param value The firstXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignFirstXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.plusAssign(value: adn.analytics.Analytics.AdInfo) {
      add(value)
    }/**
     * @param values The firstXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllFirstXSessionDesc")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      addAll(values)
    }/**
     * @param values The firstXSessionDesc to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllFirstXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.AdInfo>) {
      _builder.addAllFirstXSessionDesc(values)
    }/**
     * @param index The index to set the value at.
     * @param value The firstXSessionDesc to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setFirstXSessionDesc")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.AdInfo) {
      // Replaces the entry at index in firstXSessionDesc; the list's size is unchanged.
      _builder.setFirstXSessionDesc(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearFirstXSessionDesc")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AdInfo, FirstXSessionDescProxy>.clear() {
      _builder.clearFirstXSessionDesc()
    }

    /**
     * Another presence-tracked Int counter. Unlike the repeated lists above, it holds a single
     * value, so assignment overwrites rather than appends.
     */
    var rvCountSinceInstall: kotlin.Int
      @JvmName("getRvCountSinceInstall")
      get() = _builder.getRvCountSinceInstall()
      @JvmName("setRvCountSinceInstall")
      set(value) {
        _builder.setRvCountSinceInstall(value)
      }
    fun clearRvCountSinceInstall() {
      _builder.clearRvCountSinceInstall()
    }
    /**
     * @return Whether the rvCountSinceInstall field is set.
     */
    fun hasRvCountSinceInstall(): kotlin.Boolean {
      return _builder.hasRvCountSinceInstall()
    }

    var fsCountSinceInstall: kotlin.Int
      @JvmName("getFsCountSinceInstall")
      get() = _builder.getFsCountSinceInstall()
      @JvmName("setFsCountSinceInstall")
      set(value) {
        _builder.setFsCountSinceInstall(value)
      }
    fun clearFsCountSinceInstall() {
      _builder.clearFsCountSinceInstall()
    }
    /**
     * @return Whether the fsCountSinceInstall field is set.
     */
    fun hasFsCountSinceInstall(): kotlin.Boolean {
      return _builder.hasFsCountSinceInstall()
    }

    /**
     * countReq is a scalar count, separate from the countClick, countWonReq and countImp lists.
     * Nothing ties it to their sizes.
     */
    var countReq: kotlin.Int
      @JvmName("getCountReq")
      get() = _builder.getCountReq()
      @JvmName("setCountReq")
      set(value) {
        _builder.setCountReq(value)
      }
    fun clearCountReq() {
      _builder.clearCountReq()
    }
    /**
     * @return Whether the countReq field is set.
     */
    fun hasCountReq(): kotlin.Boolean {
      return _builder.hasCountReq()
    }

    /**
     * A message field whose name starts with "has". The value is read through hasLastClick, its
     * presence through hasHasLastClick(), and the nullable form through hasLastClickOrNull. When
     * unset, hasLastClick returns the LastClick default instance, not null.
     */
    var hasLastClick: adn.analytics.Analytics.LastClick
      @JvmName("getHasLastClick")
      get() = _builder.getHasLastClick()
      @JvmName("setHasLastClick")
      set(value) {
        _builder.setHasLastClick(value)
      }
    fun clearHasLastClick() {
      _builder.clearHasLastClick()
    }
    /**
     * @return Whether the hasLastClick field is set.
     */
    fun hasHasLastClick(): kotlin.Boolean {
      return _builder.hasHasLastClick()
    }
    /**
     * Null exactly when hasHasLastClick() is false; otherwise it returns the stored LastClick.
     */
    val adn.analytics.AnalyticsDataKt.Dsl.hasLastClickOrNull: adn.analytics.Analytics.LastClick?
      get() = _builder.hasLastClickOrNull

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class LastXAssetsDownloadsInfoProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
     /**
      * A list of AssetDownloadInfo entries with its own proxy type. It keeps insertion order and
      * duplicates, and this Dsl does not cap its length.
      */
     val lastXAssetsDownloadsInfo: com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>
      @kotlin.jvm.JvmSynthetic
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getLastXAssetsDownloadsInfoList()
      )
    /**
     * @param value The lastXAssetsDownloadsInfo to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addLastXAssetsDownloadsInfo")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.add(value: adn.analytics.Analytics.AssetDownloadInfo) {
      /**
       * Appends one AssetDownloadInfo to the end of the list.
       */
      _builder.addLastXAssetsDownloadsInfo(value)
    }/**
     * @param value The lastXAssetsDownloadsInfo to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignLastXAssetsDownloadsInfo")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.plusAssign(value: adn.analytics.Analytics.AssetDownloadInfo) {
      add(value)
    }/**
     * @param values The lastXAssetsDownloadsInfo to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllLastXAssetsDownloadsInfo")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.plusAssign(values: kotlin.collections.Iterable<adn.analytics.Analytics.AssetDownloadInfo>) {
      addAll(values)
    }/**
     * @param values The lastXAssetsDownloadsInfo to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllLastXAssetsDownloadsInfo")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.addAll(values: kotlin.collections.Iterable<adn.analytics.Analytics.AssetDownloadInfo>) {
      _builder.addAllLastXAssetsDownloadsInfo(values)
    }/**
     * @param index The index to set the value at.
     * @param value The lastXAssetsDownloadsInfo to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setLastXAssetsDownloadsInfo")
    operator fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.set(index: kotlin.Int, value: adn.analytics.Analytics.AssetDownloadInfo) {
      // Replaces an existing entry; the index must lie in 0 until size.
      _builder.setLastXAssetsDownloadsInfo(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearLastXAssetsDownloadsInfo")
    fun com.google.protobuf.kotlin.DslList<adn.analytics.Analytics.AssetDownloadInfo, LastXAssetsDownloadsInfoProxy>.clear() {
      // Removes every asset download entry, after which the view reads as empty.
      _builder.clearLastXAssetsDownloadsInfo()
    }

    /**
     * The impression and user identifier strings here are independent and presence-tracked.
     * Setting one leaves the others unset.
     */
    var vanFsImpressionId: kotlin.String
      @JvmName("getVanFsImpressionId")
      get() = _builder.getVanFsImpressionId()
      @JvmName("setVanFsImpressionId")
      set(value) {
        _builder.setVanFsImpressionId(value)
      }
    fun clearVanFsImpressionId() {
      _builder.clearVanFsImpressionId()
    }
    /**
     * @return Whether the vanFsImpressionId field is set.
     */
    fun hasVanFsImpressionId(): kotlin.Boolean {
      return _builder.hasVanFsImpressionId()
    }

    var vanImpressionId: kotlin.String
      @JvmName("getVanImpressionId")
      get() = _builder.getVanImpressionId()
      @JvmName("setVanImpressionId")
      set(value) {
        _builder.setVanImpressionId(value)
      }
    fun clearVanImpressionId() {
      _builder.clearVanImpressionId()
    }
    /**
     * @return Whether the vanImpressionId field is set.
     */
    fun hasVanImpressionId(): kotlin.Boolean {
      return _builder.hasVanImpressionId()
    }

    var vanUserId: kotlin.String
      @JvmName("getVanUserId")
      get() = _builder.getVanUserId()
      @JvmName("setVanUserId")
      set(value) {
        _builder.setVanUserId(value)
      }
    fun clearVanUserId() {
      _builder.clearVanUserId()
    }
    /**
     * @return Whether the vanUserId field is set.
     */
    fun hasVanUserId(): kotlin.Boolean {
      return _builder.hasVanUserId()
    }

    var vanRvImpressionId: kotlin.String
      @JvmName("getVanRvImpressionId")
      get() = _builder.getVanRvImpressionId()
      @JvmName("setVanRvImpressionId")
      set(value) {
        _builder.setVanRvImpressionId(value)
      }
    fun clearVanRvImpressionId() {
      _builder.clearVanRvImpressionId()
    }
    /**
     * @return Whether the vanRvImpressionId field is set.
     */
    fun hasVanRvImpressionId(): kotlin.Boolean {
      return _builder.hasVanRvImpressionId()
    }

    /**
     * tokenIndex and globalTokenIndex have no presence flags, so once the message is built, an
     * index of 0 cannot be told apart from no index at all.
     */
    var tokenIndex: kotlin.Int
      @JvmName("getTokenIndex")
      get() = _builder.getTokenIndex()
      @JvmName("setTokenIndex")
      set(value) {
        _builder.setTokenIndex(value)
      }
    fun clearTokenIndex() {
      _builder.clearTokenIndex()
    }

    var globalTokenIndex: kotlin.Int
      @JvmName("getGlobalTokenIndex")
      get() = _builder.getGlobalTokenIndex()
      @JvmName("setGlobalTokenIndex")
      set(value) {
        _builder.setGlobalTokenIndex(value)
      }
    fun clearGlobalTokenIndex() {
      _builder.clearGlobalTokenIndex()
    }

    /**
     * fsLoadIndex and rvLoadIndex do track presence, unlike tokenIndex, so an explicit 0 stays
     * marked as set.
     */
    var fsLoadIndex: kotlin.Int
      @JvmName("getFsLoadIndex")
      get() = _builder.getFsLoadIndex()
      @JvmName("setFsLoadIndex")
      set(value) {
        _builder.setFsLoadIndex(value)
      }
    fun clearFsLoadIndex() {
      _builder.clearFsLoadIndex()
    }
    /**
     * @return Whether the fsLoadIndex field is set.
     */
    fun hasFsLoadIndex(): kotlin.Boolean {
      return _builder.hasFsLoadIndex()
    }

    var rvLoadIndex: kotlin.Int
      @JvmName("getRvLoadIndex")
      get() = _builder.getRvLoadIndex()
      @JvmName("setRvLoadIndex")
      set(value) {
        _builder.setRvLoadIndex(value)
      }
    fun clearRvLoadIndex() {
      _builder.clearRvLoadIndex()
    }
    /**
     * @return Whether the rvLoadIndex field is set.
     */
    fun hasRvLoadIndex(): kotlin.Boolean {
      return _builder.hasRvLoadIndex()
    }

    /**
     * rvClickCountSinceInstall and fsClickCountSinceInstall are independent Ints. Neither is
     * derived from the click lists above.
     */
    var rvClickCountSinceInstall: kotlin.Int
      @JvmName("getRvClickCountSinceInstall")
      get() = _builder.getRvClickCountSinceInstall()
      @JvmName("setRvClickCountSinceInstall")
      set(value) {
        _builder.setRvClickCountSinceInstall(value)
      }
    fun clearRvClickCountSinceInstall() {
      _builder.clearRvClickCountSinceInstall()
    }
    /**
     * @return Whether the rvClickCountSinceInstall field is set.
     */
    fun hasRvClickCountSinceInstall(): kotlin.Boolean {
      return _builder.hasRvClickCountSinceInstall()
    }

    var fsClickCountSinceInstall: kotlin.Int
      @JvmName("getFsClickCountSinceInstall")
      get() = _builder.getFsClickCountSinceInstall()
      @JvmName("setFsClickCountSinceInstall")
      set(value) {
        _builder.setFsClickCountSinceInstall(value)
      }
    fun clearFsClickCountSinceInstall() {
      _builder.clearFsClickCountSinceInstall()
    }
    /**
     * @return Whether the fsClickCountSinceInstall field is set.
     */
    fun hasFsClickCountSinceInstall(): kotlin.Boolean {
      return _builder.hasFsClickCountSinceInstall()
    }

    /**
     * Shares the RevenueGeneration type with revGen but has its own storage and presence flag.
     * When unset, its getter returns the default instance.
     */
    var revGenSinceInstall: adn.analytics.Analytics.RevenueGeneration
      @JvmName("getRevGenSinceInstall")
      get() = _builder.getRevGenSinceInstall()
      @JvmName("setRevGenSinceInstall")
      set(value) {
        _builder.setRevGenSinceInstall(value)
      }
    fun clearRevGenSinceInstall() {
      _builder.clearRevGenSinceInstall()
    }
    /**
     * @return Whether the revGenSinceInstall field is set.
     */
    fun hasRevGenSinceInstall(): kotlin.Boolean {
      return _builder.hasRevGenSinceInstall()
    }
    /**
     * Null exactly when hasRevGenSinceInstall() is false, so a present but empty message still
     * comes back non-null.
     */
    val adn.analytics.AnalyticsDataKt.Dsl.revGenSinceInstallOrNull: adn.analytics.Analytics.RevenueGeneration?
      get() = _builder.revGenSinceInstallOrNull

    /**
     * Attribution is a nested message. The getter returns its default instance when unset, so use
     * hasAttribution() or attributionOrNull to tell whether one was supplied.
     */
    var attribution: adn.analytics.Analytics.Attribution
      @JvmName("getAttribution")
      get() = _builder.getAttribution()
      @JvmName("setAttribution")
      set(value) {
        // Replaces any previous Attribution completely, with no merge of individual nested fields.
        _builder.setAttribution(value)
      }
    fun clearAttribution() {
      _builder.clearAttribution()
    }
    /**
     * @return Whether the attribution field is set.
     */
    fun hasAttribution(): kotlin.Boolean {
      return _builder.hasAttribution()
    }
    /**
     * Available only where a Dsl is the receiver. It forwards to the top-level attributionOrNull
     * on the builder.
     */
    val adn.analytics.AnalyticsDataKt.Dsl.attributionOrNull: adn.analytics.Analytics.Attribution?
      get() = _builder.attributionOrNull

    /**
     * bootTime is a Long; this code defines neither its unit nor its reference point.
     */
    var bootTime: kotlin.Long
      @JvmName("getBootTime")
      get() = _builder.getBootTime()
      @JvmName("setBootTime")
      set(value) {
        _builder.setBootTime(value)
      }
    fun clearBootTime() {
      _builder.clearBootTime()
    }
    /**
     * @return Whether the bootTime field is set.
     */
    fun hasBootTime(): kotlin.Boolean {
      return _builder.hasBootTime()
    }

    /**
     * A single string, unlike the structured contextsdkSignals. Any nested data must already be
     * turned into text before assignment.
     */
    var extraSignals: kotlin.String
      @JvmName("getExtraSignals")
      get() = _builder.getExtraSignals()
      @JvmName("setExtraSignals")
      set(value) {
        _builder.setExtraSignals(value)
      }
    fun clearExtraSignals() {
      _builder.clearExtraSignals()
    }
    /**
     * @return Whether the extraSignals field is set.
     */
    fun hasExtraSignals(): kotlin.Boolean {
      return _builder.hasExtraSignals()
    }

    /**
     * One more install-related string alongside sdkAppInstallDate and nativeAppInstallDateV2. The
     * three are independent, and none is filled from another.
     */
    var installDate: kotlin.String
      @JvmName("getInstallDate")
      get() = _builder.getInstallDate()
      @JvmName("setInstallDate")
      set(value) {
        _builder.setInstallDate(value)
      }
    fun clearInstallDate() {
      _builder.clearInstallDate()
    }
    /**
     * @return Whether the installDate field is set.
     */
    fun hasInstallDate(): kotlin.Boolean {
      return _builder.hasInstallDate()
    }

    var mmpId: kotlin.String
      @JvmName("getMmpId")
      get() = _builder.getMmpId()
      @JvmName("setMmpId")
      set(value) {
        _builder.setMmpId(value)
      }
    fun clearMmpId() {
      _builder.clearMmpId()
    }
    /**
     * @return Whether the mmpId field is set.
     */
    fun hasMmpId(): kotlin.Boolean {
      return _builder.hasMmpId()
    }

    var pluginVersion: kotlin.String
      @JvmName("getPluginVersion")
      get() = _builder.getPluginVersion()
      @JvmName("setPluginVersion")
      set(value) {
        _builder.setPluginVersion(value)
      }
    fun clearPluginVersion() {
      _builder.clearPluginVersion()
    }
    /**
     * @return Whether the pluginVersion field is set.
     */
    fun hasPluginVersion(): kotlin.Boolean {
      return _builder.hasPluginVersion()
    }

    /**
     * Unlike pluginVersion, sdkVersion has no has-method, so an empty value is the same as unset.
     */
    var sdkVersion: kotlin.String
      @JvmName("getSdkVersion")
      get() = _builder.getSdkVersion()
      @JvmName("setSdkVersion")
      set(value) {
        _builder.setSdkVersion(value)
      }
    fun clearSdkVersion() {
      _builder.clearSdkVersion()
    }

    var unityVersion: kotlin.String
      @JvmName("getUnityVersion")
      get() = _builder.getUnityVersion()
      @JvmName("setUnityVersion")
      set(value) {
        _builder.setUnityVersion(value)
      }
    fun clearUnityVersion() {
      _builder.clearUnityVersion()
    }
    /**
     * @return Whether the unityVersion field is set.
     */
    fun hasUnityVersion(): kotlin.Boolean {
      return _builder.hasUnityVersion()
    }

    var vsauceVersion: kotlin.String
      @JvmName("getVsauceVersion")
      get() = _builder.getVsauceVersion()
      @JvmName("setVsauceVersion")
      set(value) {
        _builder.setVsauceVersion(value)
      }
    fun clearVsauceVersion() {
      _builder.clearVsauceVersion()
    }
    /**
     * @return Whether the vsauceVersion field is set.
     */
    fun hasVsauceVersion(): kotlin.Boolean {
      return _builder.hasVsauceVersion()
    }

    /**
     * The version strings are stored as given; this layer neither parses nor compares them.
     */
    var webviewVersion: kotlin.String
      @JvmName("getWebviewVersion")
      get() = _builder.getWebviewVersion()
      @JvmName("setWebviewVersion")
      set(value) {
        _builder.setWebviewVersion(value)
      }
    fun clearWebviewVersion() {
      _builder.clearWebviewVersion()
    }
    /**
     * @return Whether the webviewVersion field is set.
     */
    fun hasWebviewVersion(): kotlin.Boolean {
      // The last presence check in the Dsl. Like the others, it reads the builder's flag at call
      // time.
      return _builder.hasWebviewVersion()
    }
  }
}

/**
 * Works on both the built message and its builder, since both implement AnalyticsDataOrBuilder. It
 * returns null when the field is unset and the stored message otherwise, so perfMetricsOrNull?.let
 * { } runs for any present value, even an empty default instance.
 */
val adn.analytics.Analytics.AnalyticsDataOrBuilder.perfMetricsOrNull: adn.analytics.Analytics.PerformanceMetrics?
  get() = if (hasPerfMetrics()) getPerfMetrics() else null

/**
 * The same has-then-get pattern for revGen: null when unset, otherwise the stored
 * RevenueGeneration.
 */
val adn.analytics.Analytics.AnalyticsDataOrBuilder.revGenOrNull: adn.analytics.Analytics.RevenueGeneration?
  get() = if (hasRevGen()) getRevGen() else null

/**
 * Tests hasHasLastClick(), not the hasLastClick property, because the "has" prefix belongs to the
 * field name. It returns the LastClick only when that presence flag is true.
 */
val adn.analytics.Analytics.AnalyticsDataOrBuilder.hasLastClickOrNull: adn.analytics.Analytics.LastClick?
  get() = if (hasHasLastClick()) getHasLastClick() else null

/**
 * Checks revGenSinceInstall's own presence flag, so its result is independent of whether revGen is
 * set.
 */
val adn.analytics.Analytics.AnalyticsDataOrBuilder.revGenSinceInstallOrNull: adn.analytics.Analytics.RevenueGeneration?
  get() = if (hasRevGenSinceInstall()) getRevGenSinceInstall() else null

/**
 * Returns the Attribution only when it is present, so callers get null instead of a default
 * instance when it is unset.
 */
val adn.analytics.Analytics.AnalyticsDataOrBuilder.attributionOrNull: adn.analytics.Analytics.Attribution?
  get() = if (hasAttribution()) getAttribution() else null
