package co.gartelor.internal

import android.content.Context

/** Reference to [ApplicationIdResolver.tryResolveGaid]. */
internal val tryResolveGaidReference: suspend (Context) -> String? = ApplicationIdResolver::tryResolveGaid
