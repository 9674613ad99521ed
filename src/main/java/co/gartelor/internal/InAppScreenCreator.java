/*
 * Builds an in-app screen for a host activity. It takes a screen type, a URL, headers, a start
 * callback and a callback that receives RecreateState results.
 */
package co.gartelor.internal;

import android.app.Activity;

import co.gartelor.link.api.InAppScreenType;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface InAppScreenCreator {
    InAppScreenHandle create(Activity activity, InAppScreenType inAppScreenType, String str, Map<String, String> map, Function0<Unit> function0, Function1<? super RecreateState, Unit> function1);
}
