/*
 * Builds the HTTP header map sent with SDK requests. It draws on the device build, the app's
 * package info, the default locale, Config and the optional device identifiers in DeviceInfo.
 * Missing build or package data falls back to "Unknown" so that every base header is always
 * present. The lazy holder lets callers share one computed map instead of building it again.
 */
package co.gartelor.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import co.gartelor.link.api.Config;

import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class RequestHeaders {
    public final Context context;
    public final Config config;
    public final DeviceInfo sessionInfo;
    /**
     * Filled through ProviderLambda the first time it is read, then cached for the life of this
     * object.
     */
    public final Lazy<Map<String, ? extends String>> lazyHelper;

    public RequestHeaders(Context context, Config config, DeviceInfo sessionInfo) {
        this.context = context;
        this.config = config;
        this.sessionInfo = sessionInfo;
        this.lazyHelper = LazyKt.lazy(new ProviderLambda(this));
    }

    /**
     * Joins manufacturer and model without repeating the brand; for example, "Acme" and "X1" give
     * "Acme X1", while "Acme" and "acme X1" give "acme X1", because the prefix check ignores case.
     */
    public static String deviceModel() {
        String manufacturerProvided = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String modelProvided = Build.MODEL != null ? Build.MODEL : "";
        String result;
        // A blank part is dropped, so only one part (or an empty string, if both are blank) is
        // returned with no stray space.
        if (StringsKt.isBlank(manufacturerProvided)) {
            result = modelProvided;
        } else if (StringsKt.isBlank(modelProvided)) {
            result = manufacturerProvided;
        } else if (StringsKt.startsWith(modelProvided, manufacturerProvided, true)) {
            // The model often already starts with the manufacturer's name
            result = modelProvided;
        } else {
            result = manufacturerProvided + " " + modelProvided;
        }
        return StringsKt.trim(result).toString();
    }

    public final Map<String, String> buildHeaders() {
        String str3 = "Unknown";
        String osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : str3;
        String deviceModel = deviceModel();
        String packageName = this.context.getPackageName();
        String bundleId = packageName != null ? packageName : str3;
        String appVersion;
        try {
            PackageInfo packageInfo;
            // From API 33 the PackageInfoFlags overload is used; older releases take the int flags
            // form.
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = this.context.getPackageManager().getPackageInfo(bundleId, PackageManager.PackageInfoFlags.of(0L));
            } else {
                packageInfo = this.context.getPackageManager().getPackageInfo(bundleId, 0);
            }
            String versionName = packageInfo.versionName;
            // A missing versionName gives an empty string, but a failed lookup gives "Unknown".
            appVersion = versionName != null ? versionName : "";
        } catch (Throwable th) {
            appVersion = str3;
        }
        String deviceLanguage = Locale.getDefault().toLanguageTag();
        String sdkPlatform = this.config.getSdkPlatform$cms2017().value;
        // The slash-separated User-Agent repeats bundle id, app version, OS version and device
        // model in fixed order.
        String userAgent = "Link SDK/1.2.1/" + bundleId + "/" + appVersion + "/android/" + osVersion + "/" + deviceModel;
        // The map builder keeps insertion order, so the headers come out in the order they are
        // put.
        Map<String, String> map = MapsKt.createMapBuilder();
        map.put("Content-Type", "application/json");
        map.put("Accept", "application/json");
        map.put("X-Sdk-Version", "1.2.1");
        map.put("X-Sdk-Platform", sdkPlatform);
        map.put("User-Agent", userAgent);
        map.put("X-App-Bundle-Id", bundleId);
        map.put("X-Os-Version", osVersion);
        map.put("X-Device-Model", deviceModel);
        map.put("X-App-Version", appVersion);
        map.put("Accept-Language", deviceLanguage);
        map.put("X-Integration-Key", this.config.getIntegrationKey());
        String gaid = this.sessionInfo.getGaid();
        // Each identifier header is added only when DeviceInfo has a non-null value; absent ids
        // are left out rather than sent empty.
        if (gaid != null) {
            map.put("X-Gaid", gaid);
        }
        String asid = this.sessionInfo.getAsid();
        if (asid != null) {
            map.put("X-Asid", asid);
        }
        String adid = this.sessionInfo.getAdid();
        if (adid != null) {
            map.put("X-Adid", adid);
        }
        String afid = this.sessionInfo.getAfid();
        if (afid != null) {
            map.put("X-Afid", afid);
        }
        String oaid = this.sessionInfo.getOaid();
        if (oaid != null) {
            map.put("X-Oaid", oaid);
        }
        return MapsKt.build(map);
    }
}
