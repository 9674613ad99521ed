/*
 * Mirrors the host Activity's lifecycle onto an InAppScreenDialog. Application callbacks arrive
 * for every activity in the app, so each handler first checks by identity that it is
 * owner.activity and ignores all others. Resume and pause are passed to the dialog's WebView.
 * Destruction either ends the screen as Cancelled or, on a configuration change, dismisses it and
 * reports a NeedsRecreate through owner.onResult.
 */
package co.gartelor.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import co.gartelor.link.api.GartelorLogger;
import co.gartelor.link.api.GartelorLoggerKt;
import co.gartelor.link.api.InAppScreenResult;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final InAppScreenDialog owner;

    public ActivityLifecycleListener(InAppScreenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        InAppScreenDialog inAppScreenDialog = this.owner;
        // Identity comparison is used on purpose: another instance of the same Activity class must
        // not affect this dialog.
        if (activity == inAppScreenDialog.activity) {
            WebView webView = inAppScreenDialog.webView;
            if (webView != null) {
                // WebView.onResume and onPause keep the page's activity in step with the host;
                // when webView is null nothing is passed on.
                webView.onResume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        InAppScreenDialog inAppScreenDialog = this.owner;
        if (activity == inAppScreenDialog.activity) {
            WebView webView = inAppScreenDialog.webView;
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.owner.activity) {
            // This must be read here, while the activity is being destroyed, to tell
            // rotation-style recreation apart from a real close.
            boolean changingConfigurations = activity.isChangingConfigurations();
            GartelorLogger logger = this.owner.logger;
            StringBuilder stringBuilder;
            // On a configuration change, the dialog is torn down and the caller gets a
            // NeedsRecreate telling whether a page had loaded, so it can rebuild the screen.
            if (changingConfigurations) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("Host Activity recreating for a configuration change - ");
                stringBuilder.append(this.owner.screenType);
                stringBuilder.append(" will be rebuilt");
                GartelorLoggerKt.debug(logger, "GartelorLink.WebView", stringBuilder.toString());
                InAppScreenDialog owner = this.owner;
                // The two flags make this branch run at most once and keep it from following a
                // normal finish. They are set before dismissing, so any callbacks fired during
                // dismissal already see the screen as done.
                if (!owner.recreating && !owner.finished) {
                    owner.recreating = true;
                    owner.finished = true;
                    // beforeDismiss and afterDismiss surround dismiss, and afterDismiss runs even
                    // if dismiss throws.
                    owner.beforeDismiss();
                    // Failures while dismissing are ignored; the screen is rebuilt afterwards
                    try {
                        owner.dismiss();
                    } catch (Throwable ignored) {
                    }
                    owner.afterDismiss();
                    owner.onResult.invoke(new NeedsRecreate(owner.presented));
                }
                return;
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append("Host Activity destroyed while ");
            stringBuilder.append(this.owner.screenType);
            stringBuilder.append(" was open");
            GartelorLoggerKt.debug(logger, "GartelorLink.WebView", stringBuilder.toString());
            // A real destroy, not a configuration change, ends the screen with a Cancelled result.
            this.owner.finish(InAppScreenResult.Cancelled.INSTANCE);
        }
    }
}
