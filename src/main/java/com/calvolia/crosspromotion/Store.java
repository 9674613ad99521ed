/*
 * Static entry points, called from Unity, that hand control to another app through
 * UnityPlayer.currentActivity: a view intent pinned to one package, that package's launcher
 * intent, or a deep link carrying extras. A missing target is logged rather than thrown.
 */
package com.calvolia.crosspromotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Store {

    private static final String TAG = "CrossPromoStore";

    /**
     * Pinning the intent to packageSpec means only that package can handle the URI. If it has no
     * matching activity, the exception is logged and swallowed, so the caller gets no signal.
     */
    public static void Open(String packageSpec, String packageUri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(packageUri));
        i.setPackage(packageSpec);
        try {
            UnityPlayer.currentActivity.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "No app found to open " + packageUri + " in " + packageSpec, ex);
        }
    }

    public static void OpenAppDirectly(String appPackageName) {

        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        // Returns null when the package is not installed or has no launchable activity, which is
        // the only case logged as an error.
        Intent i = manager.getLaunchIntentForPackage(appPackageName);
        if (i != null) {
            Log.i(TAG, "Opening app directly with intent " + appPackageName);
            UnityPlayer.currentActivity.startActivity(i);
        } else {
            Log.e(TAG, "Attempted direct app launch but launch intent was null!");
        }

    }

    public static void OpenDeeplinkWithIntent(String appPackage, String uri, boolean isOverlay, String adUnitId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        intent.setPackage(appPackage);

        // The "overlay" extra is added only when requested, but "callerId" is always set, even to
        // null.
        if (isOverlay) {
            intent.putExtra("overlay", true);
        }

        intent.putExtra("callerId", adUnitId);

        UnityPlayer.currentActivity.getPackageManager();

        try {
            // Request code 0 sends any result back to the Unity activity's onActivityResult.
            UnityPlayer.currentActivity.startActivityForResult(intent, 0 );
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "No app found to open deeplink " + uri + " in " + appPackage, ex);
        }
    }
}
