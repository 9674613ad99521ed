/*
 * Bridges the asynchronous Android App Set ID lookup into a waiting coroutine. The platform calls
 * onResult or onError, and each path resumes the held continuation, if it is still active, with
 * the ID string or with null. No exception ever reaches the coroutine: a null, blank or unreadable
 * ID and a reported error all become null.
 */
package co.gartelor.internal;

import android.adservices.appsetid.AppSetId;
import android.os.OutcomeReceiver;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class AppSetIdCallback implements OutcomeReceiver<AppSetId, Exception> {
    public final CancellableContinuationImpl continuation;

    public AppSetIdCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(Exception error) {
        // an error yields no App Set ID rather than a failure
        if (this.continuation.isActive()) {
            try {
                this.continuation.resumeWith(Result.constructor_impl(null));
            } catch (Throwable ignored) {
                // failures while resuming are swallowed
            }
        }
    }

    @Override
    public final void onResult(AppSetId result) {
        Object idResult;
        try {
            String id = result.getId();
            // A whitespace-only ID such as "  " counts as absent, the same as null.
            idResult = Result.constructor_impl(id == null || StringsKt.isBlank(id) ? null : id);
        } catch (Throwable e) {
            idResult = Result.constructor_impl(ResultKt.createFailure(e));
        }
        // A failure from getId collapses to null here rather than being rethrown.
        String appSetId = (String) (!Result.isFailure_impl(idResult) ? idResult : null);

        if (this.continuation.isActive()) {
            try {
                this.continuation.resumeWith(Result.constructor_impl(appSetId));
            } catch (Throwable ignored) {
                // failures while resuming are swallowed
            }
        }
    }
}
