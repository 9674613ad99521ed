/*
 * Creates InAppScreenDialog-backed screen handles. factory binds a logger once and returns an
 * InAppScreenCreator, so callers only pass per-screen arguments.
 */
package co.gartelor.internal;

import android.app.Activity;

import co.gartelor.link.api.GartelorLogger;
import co.gartelor.link.api.InAppScreenType;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InAppScreenFactory {
    public static final InAppScreenHandle create(GartelorLogger logger, Activity activity, InAppScreenType screenType, String url, Map<String, String> headers, Function0<Unit> startCallback, Function1<? super RecreateState, Unit> onResult) {
        return new InAppScreenDialog(logger, activity, screenType, url, headers, startCallback, onResult);
    }

    public static InAppScreenCreator factory(GartelorLogger logger) {
        // The lambda captures logger, so every screen made through this creator logs through the
        // same instance.
        return (activity, screenType, url, headers, startCallback, onResult) -> create(logger, activity, screenType, url, headers, startCallback, onResult);
    }
}
