package com.galrinia.cms2017

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.time.Duration

/** Plays Unity's AndroidJavaProxy objects in tests: records every callback with its arguments. */
class ProxyCalls {
    val calls: MutableList<Pair<String, List<Any?>>> = java.util.Collections.synchronizedList(ArrayList())

    fun <T> of(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        if (method.declaringClass != type) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
        calls += method.name to (args?.toList() ?: emptyList())
        null
    })

    fun names() = calls.map { it.first }

    /** Runs the main looper until a callback of this name has come (15 s at most) and returns its arguments. */
    fun await(name: String): List<Any?> {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            calls.toList().firstOrNull { it.first == name }?.let { return it.second }
            Thread.sleep(10)
        }
        fail("no $name callback; had ${names()}")
        error("unreachable")
    }
}

/** What the block prints (the stand-ins print what they are told). */
fun printed(block: () -> Unit): String {
    val out = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try { block() } finally { System.setOut(out) }
    return buffer.toString()
}
