// Stand-in for the Unity engine's scripting side (a host that is not here): starts the game's main
// activity under Robolectric and carries out C#-side calls from a script, one a line, as Unity's
// AndroidJavaClass / AndroidJavaObject / AndroidJavaProxy would. Every UnitySendMessage and every
// proxy callback is printed. Run it with: mvn -q test-compile exec:exec@run -Dscript=FILE
//
// Script lines ('#' starts a comment):
//   Class method args...            a static call, or a call on Class.getInstance() / a Kotlin object
//   $name method args...            a call on a named object
//   $name = new Class args...       creates an object and names it
//   $name = <call>                  names the result of a call
//   intent key=value...             delivers a new intent with these extras to the main activity
//   background | foreground         moves the app to the background and back
//   js NAME method args...          calls the JavaScript interface NAME of the WebView on screen (in a
//                                   dialog, the activity the program started last, or the main one), as its page would
//   wait ms                         lets that much time pass
//   click text                      clicks the view showing this text in the top-most window
//   screenshot file.png             saves the screen, every window (dialogs too), as PNG
//   close                           finishes the activity the program started last
//   remoteconfig FILE | stop        serves FILE's keys and values as Firebase's Remote Config server
//                                   (RemoteConfigServer), or stops that server
// Each activity the program starts is printed; one of the app's is created, and a WebView in it is
// told that its page finished loading (the WebView engine is not here).
// Arguments: 'text' (as it is), "text" (with \" escapes), a bare word (converted to the parameter's
// type), null, $name, @activity, @context, proxy:label for an interface-typed parameter, and
// [a,b] (no spaces) for an array; proxy:label=arg answers each callback with arg (e.g.
// proxy:context=@context for a () -> Context).
package com.unity3d.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.TextView
import com.galrinia.cms2017.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.system.exitProcess

object HostRunner {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(HostSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostSession {
    private val named = HashMap<String, Any?>()
    private lateinit var controller: ActivityController<MainActivity>
    private var printed = 0L
    private val started = ArrayList<ActivityController<Activity>>()
    private var remoteConfig: RemoteConfigServer? = null

    @Test
    fun run() {
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { printed++; out.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) { printed += len; out.write(b, off, len) }
            override fun flush() = out.flush()
        }, true))
        val lines = File(System.getProperty("script")).readLines()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        println("started ${controller.get().javaClass.name}")
        settle()
        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            try {
                execute(line)
            } catch (e: Throwable) {
                val cause = if (e is InvocationTargetException) e.targetException else e
                println("! $cause")
            }
            settle()
        }
        System.out.flush()
    }

    /** Runs the main looper (printing each activity started) and lets background work settle: until nothing is printed for [quiet] ms, [max] ms at most. */
    private fun settle(max: Long = 5000, quiet: Long = 200) {
        val start = System.currentTimeMillis()
        var quietSince = start
        var seen = printed
        while (System.currentTimeMillis() - start < max) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.forEach { launch(it) }
            started.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); started.remove(it); println("finished ${it.get().javaClass.name}") }
            Thread.sleep(10)
            if (printed != seen) { seen = printed; quietSince = System.currentTimeMillis() }
            else if (System.currentTimeMillis() - quietSince >= quiet) return
        }
    }

    /** Prints a started activity; creates it when it is one of the app's (the main activity aside). */
    private fun launch(intent: Intent) {
        println("startActivity ${intent.toUri(0)}")
        val name = intent.component?.className ?: return
        if (name == MainActivity::class.java.name || controller.get().packageManager.resolveActivity(intent, 0) == null) return
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        started += activity
        println("started $name")
        webViews(activity.get().window.decorView).forEach { web -> shadowOf(web).run { webViewClient?.onPageFinished(web, lastLoadedUrl) } }
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun execute(line: String) {
        val words = tokens(line)
        when (words[0]) {
            "intent" -> {
                val intent = Intent(controller.get(), MainActivity::class.java)
                words.drop(1).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
                controller.newIntent(intent)
                return
            }
            "background" -> { controller.pause().stop(); return }
            "foreground" -> { controller.restart().resume(); return }
            "wait" -> { settle(words[1].toLong(), words[1].toLong()); return }
            "js" -> {
                val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                    ?: (started.lastOrNull() ?: controller).get().window.decorView
                named["\$${words[1]}"] = shadowOf(webViews(root).last()).getJavascriptInterface(words[1])
                call("\$${words[1]}", words[2], words.drop(3))
                return
            }
            "click" -> { click(words[1].trimStart('\'', '"')); return }
            "screenshot" -> { screenshot(File(words[1].trimStart('\'', '"'))); return }
            "close" -> { started.last().get().finish(); return }
            "remoteconfig" -> {
                if (words[1] == "stop") remoteConfig?.stop().also { remoteConfig = null }
                else remoteConfig?.let { it.file = File(words[1]) } ?: run { remoteConfig = RemoteConfigServer(File(words[1])).start() }
                return
            }
        }
        var rest = words
        var name: String? = null
        if (rest.size > 2 && rest[1] == "=") { name = rest[0]; rest = rest.drop(2) }
        val result = if (rest[0] == "new") construct(Class.forName(rest[1]), rest.drop(2)) else call(rest[0], rest[1], rest.drop(2))
        if (name != null) named[name] = result
        if (result != Unit && result != NoResult) println("= ${show(result)}")
    }

    private object NoResult

    /** The windows on screen (the activity's, dialogs), bottom to top. */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun click(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (windows().asReversed().firstNotNullOfOrNull(::find) ?: error("no view shows '$text'")).performClick()
    }

    private fun screenshot(file: File) {
        val screen = windows()
        val bitmap = Bitmap.createBitmap(screen[0].width, screen[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in screen) {
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // where the window manager puts it: by its gravity on the screen
            val frame = Rect()
            Gravity.apply(params?.gravity ?: 0, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), frame)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${file.path}")
    }

    private fun construct(type: Class<*>, args: List<String>): Any {
        for (c in type.constructors.filter { it.parameterCount == args.size }) {
            val values = convertAll(c.parameterTypes, args) ?: continue
            return c.newInstance(*values)
        }
        error("no constructor of ${type.name} takes ${args.size} arguments: $args")
    }

    private fun call(target: String, methodName: String, args: List<String>): Any? {
        val receiver: Any?
        val type: Class<*>
        if (target.startsWith("$")) {
            receiver = named[target] ?: error("$target is not set")
            type = receiver.javaClass
        } else {
            type = Class.forName(target)
            receiver = null
        }
        val candidates = type.methods.filter { it.name == methodName && it.parameterCount == args.size }
        for (m in candidates.sortedBy { if (Modifier.isStatic(it.modifiers)) 0 else 1 }) {
            val values = convertAll(m.parameterTypes, args) ?: continue
            val self = receiver ?: if (Modifier.isStatic(m.modifiers)) null else singleton(type)
            val result = m.invoke(self, *values)
            return if (m.returnType == Void.TYPE) NoResult else result
        }
        error("no method ${type.name}.$methodName takes ${args.size} arguments: $args")
    }

    /** The instance a class-named call goes to: getInstance(), a Kotlin object, or a companion. */
    private fun singleton(type: Class<*>): Any {
        type.methods.firstOrNull { it.name == "getInstance" && it.parameterCount == 0 && Modifier.isStatic(it.modifiers) }
            ?.let { return it.invoke(null) }
        for (field in listOf("INSTANCE", "Companion")) {
            runCatching { type.getField(field).get(null) }.getOrNull()?.let { return it }
        }
        error("${type.name} has no instance to call")
    }

    private fun convertAll(types: Array<Class<*>>, args: List<String>): Array<Any?>? {
        val values = arrayOfNulls<Any?>(args.size)
        for (i in args.indices) values[i] = convert(types[i], args[i]) ?: if (args[i] == "null") null else return null
        return values
    }

    private fun convert(type: Class<*>, arg: String): Any? {
        val boxed = type.kotlin.javaObjectType
        when {
            arg == "null" -> return null
            arg.startsWith("'") || arg.startsWith("\"") -> return arg.substring(1).takeIf { type.isAssignableFrom(String::class.java) }
            arg.startsWith("$") -> return named[arg]?.takeIf { boxed.isInstance(it) }
            arg == "@activity" -> return controller.get().takeIf { type.isAssignableFrom(Activity::class.java) }
            arg == "@context" -> return controller.get().applicationContext.takeIf { type.isAssignableFrom(Context::class.java) }
            arg.startsWith("proxy:") -> return if (type.isInterface) proxy(type, arg.removePrefix("proxy:")) else null
            arg.startsWith("[") -> return if (type.isArray) arg.removeSurrounding("[", "]").split(',').filter { it.isNotBlank() }
                .map { convert(type.componentType, it.trim()) }.let { values ->
                    java.lang.reflect.Array.newInstance(type.componentType, values.size).also { a -> values.forEachIndexed { i, v -> java.lang.reflect.Array.set(a, i, v) } }
                } else null
        }
        return when (boxed) {
            String::class.java, CharSequence::class.java, Any::class.java -> arg
            java.lang.Integer::class.java -> arg.toIntOrNull()
            java.lang.Long::class.java -> arg.toLongOrNull()
            java.lang.Double::class.java -> arg.toDoubleOrNull()
            java.lang.Float::class.java -> arg.toFloatOrNull()
            java.lang.Boolean::class.java -> arg.toBooleanStrictOrNull()
            else -> if (type.isEnum) type.enumConstants.firstOrNull { (it as Enum<*>).name.equals(arg, true) } else null
        }
    }

    /** An AndroidJavaProxy: prints each callback; answers with the argument after '=', else the neutral value of the return type. */
    private fun proxy(type: Class<*>, spec: String): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
        val label = spec.substringBefore('=')
        when (method.name) {
            "toString" -> return@newProxyInstance "proxy:$label"
            "hashCode" -> return@newProxyInstance System.identityHashCode(self)
            "equals" -> return@newProxyInstance self === args?.get(0)
        }
        println("proxy $label.${method.name} ${(args ?: emptyArray()).joinToString(" ") { show(it) }}".trimEnd())
        if ('=' in spec) convert(method.returnType, spec.substringAfter('=')) else neutral(method)
    }

    private fun neutral(method: Method): Any? = when (method.returnType) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        Unit::class.java, Any::class.java -> Unit
        else -> null
    }

    private fun show(value: Any?): String = when (value) {
        null -> "null"
        is Array<*> -> value.contentDeepToString()
        is IntArray -> value.contentToString()
        is LongArray -> value.contentToString()
        is ByteArray -> value.contentToString()
        else -> {
            // a plain object whose public fields Unity reads shows them
            val fields = value.javaClass.declaredFields.filter { Modifier.isPublic(it.modifiers) && !Modifier.isStatic(it.modifiers) && !it.name.startsWith("__") }
            if (fields.isEmpty() || value.javaClass.getMethod("toString").declaringClass != Any::class.java) value.toString()
            else fields.joinToString(", ", "${value.javaClass.simpleName}{", "}") { "${it.name}=${show(it.get(value))}" }
        }
    }

    /** Splits a line into words; a quoted word keeps its opening quote as a mark of a string. */
    private fun tokens(line: String): List<String> {
        val words = ArrayList<String>()
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                c.isWhitespace() -> i++
                c == '\'' -> {
                    val end = line.indexOf('\'', i + 1).let { if (it < 0) line.length else it }
                    words += "'" + line.substring(i + 1, end)
                    i = end + 1
                }
                c == '"' -> {
                    val b = StringBuilder("\"")
                    i++
                    while (i < line.length && line[i] != '"') {
                        if (line[i] == '\\' && i + 1 < line.length) i++
                        b.append(line[i++])
                    }
                    words += b.toString()
                    i++
                }
                else -> {
                    val end = (i until line.length).firstOrNull { line[it].isWhitespace() } ?: line.length
                    words += line.substring(i, end)
                    i = end
                }
            }
        }
        return words
    }
}
