/*
 * Fixed set of two domain names held as trusted hosts.
 */
package co.gartelor.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class TrustedDomains {
    public static final Set<String> trustedDomains = SetsKt.setOf(new String[]{"rewards.example", "rewards-ai.example"});
}
