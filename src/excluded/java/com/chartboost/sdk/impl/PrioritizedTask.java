/*
 * Carries one request's fields and sorts ascending by b.b(). Objects that share a counter and a
 * callback reference form a group, and the group's callback is dispatched once its count reaches
 * zero or any member fails.
 */
package com.chartboost.sdk.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class y1 implements Comparable {
    public final String d, c;
    public final ef b;
    public final String f;
    public final String e;
    public final AtomicReference h;
    public final AtomicInteger g;
    public final AtomicInteger i;

    public y1(ef priority, String method, String url, String requestId, AtomicInteger activeCount, AtomicReference callback, AtomicInteger sequence, String cacheKey) {
        this.b = priority;
        this.d = url;
        this.c = method;
        this.f = cacheKey;
        this.e = requestId;
        this.g = activeCount;
        this.h = callback;
        this.i = sequence;

        // Counted up here and counted down in a(Executor, boolean).
        activeCount.incrementAndGet();
    }

    public int a(y1 other) {
        return b.b() - other.b.b();
    }

    public void a(Executor executor, boolean success) {
        if (g.decrementAndGet() == 0 || !success) {
            // getAndSet(null) lets only the first caller take the callback, so it runs at most
            // once per group.
            Object tempCallback = h.getAndSet(null);

            if (tempCallback != null) {
                u1 cb = (u1) tempCallback;
                executor.execute(new v1(cb, success, i.get()));
            }
        }
    }

    @Override
    public int compareTo(Object other) {
        return a((y1) other);
    }
}
