import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build, without the Android SDK (run by exec-maven-plugin in
 * generate-sources, after maven-dependency-plugin listed the AAR files):
 *  1. classes.jar (and libs/*.jar) of every main AAR are unpacked into target/classes, of every
 *     test-only AAR into target/test-classes: both are on the compile, test and exec class paths.
 *  2. res/, assets/ and AndroidManifest.xml of every main AAR go to ANDROID_DIR/aar/NAME/.
 *  3. aapt links the app's res/ with all AAR res/ against framework-res.apk, writes R.java for the
 *     app and for every AAR package (same ids) into ANDROID_DIR/gen, and the resource apk
 *     ANDROID_DIR/resources.ap_ that Robolectric loads (see test_config.properties).
 *  4. The R classes are compiled here, into CLASSES_DIR, where kotlinc and javac find them on the
 *     class path (R.java of 70 AARs is ~100 MB of javadoc: javac in the main compile took 13 s).
 *
 * usage: java tools/AndroidResources.java MANIFEST APP_RES ANDROID_DIR FRAMEWORK_RES_APK
 *            CLASSES_DIR TEST_CLASSES_DIR [SOURCE_DIR [EXTRA_PACKAGES]]
 *  APP_RES may be missing. A package that already has SOURCE_DIR/<package>/R.java gets no generated
 *  R (a warning names it: its ids will not match the resource table). EXTRA_PACKAGES (a:b:c) are
 *  more packages that get an R class, for code whose resources live in the app's res/.
 *  (the AAR files are listed, as a class-path string, in ANDROID_DIR/aars-main.txt and
 *   ANDROID_DIR/aars-test.txt, written by maven-dependency-plugin:build-classpath)
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path manifest = Path.of(args[0]), appRes = Path.of(args[1]), out = Path.of(args[2]);
        Path framework = Path.of(args[3]), classes = Path.of(args[4]), testClasses = Path.of(args[5]);
        Path sourceDir = args.length > 6 ? Path.of(args[6]) : null;
        String extraPackages = args.length > 7 ? args[7].trim() : "";
        if (!Files.isRegularFile(framework)) {
            throw new IllegalStateException(framework + " not found: apt-get install aapt android-framework-res");
        }
        long t0 = System.currentTimeMillis();
        List<Path> mainAars = list(out.resolve("aars-main.txt")), testAars = list(out.resolve("aars-test.txt"));
        // Nothing to do when no input changed since the last run (AAR list, manifest, res/, sources' R.java, options).
        String inputs = String.join("\n", mainAars.toString(), testAars.toString(), Files.readString(manifest),
                fingerprint(appRes), fingerprint(manifest.resolveSibling("assets")), fingerprint(sourceDir), extraPackages, framework.toString(), classes.toString());
        Path inputsStamp = out.resolve("inputs.stamp");
        if (Files.exists(inputsStamp) && Files.readString(inputsStamp).equals(inputs)
                && Files.exists(out.resolve("resources.ap_")) && Files.isDirectory(classes.resolve("androidx"))) {
            System.err.printf("android: up to date (%d AARs), %.1f s%n", mainAars.size() + testAars.size(),
                    (System.currentTimeMillis() - t0) / 1000.0);
            return;
        }
        Files.deleteIfExists(inputsStamp);
        frameworkAttrs = publicAttrs(framework);
        // Unpack again only when the AAR list changed (or target/ was cleaned).
        String stamp = mainAars + "\n" + testAars + "\n" + classes + "\n" + testClasses;
        Path stampFile = out.resolve("unpacked.stamp");
        int classCount = 0;
        boolean upToDate = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.isDirectory(classes.resolve("androidx")) ;
        if (!upToDate) {
            // Start from empty class directories: no classes of a removed AAR stay behind. The
            // compilers of this same build fill them again (this runs in generate-sources).
            deleteTree(out.resolve("aar"));
            deleteTree(classes);
            deleteTree(testClasses);
            Files.deleteIfExists(out.resolve("r.stamp"));
            Map<String, String> kotlinModules = new HashMap<>();
            for (Path aar : mainAars) classCount += unpack(aar, out.resolve("aar").resolve(name(aar)), classes, kotlinModules);
            for (Path aar : testAars) classCount += unpack(aar, null, testClasses, kotlinModules);
            Files.writeString(out.resolve("compat-attrs.txt"), String.join("\n", standIns));
            Files.writeString(stampFile, stamp);
        } else {
            String saved = Files.readString(out.resolve("compat-attrs.txt")).trim();
            if (!saved.isEmpty()) standIns.addAll(List.of(saved.split("\n")));
        }

        // Stand-in app attributes for android: attributes newer than the framework (see forAapt1).
        Path compatRes = out.resolve("compat-res");
        deleteTree(compatRes);
        Files.createDirectories(compatRes.resolve("values"));
        StringBuilder compat = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String a : standIns) compat.append("    <attr name=\"android_").append(a).append("\" format=\"float|integer|reference|color|dimension|boolean|string|fraction\"/>\n");
        Files.writeString(compatRes.resolve("values/aapt1_compat.xml"), compat.append("</resources>\n"));

        // aapt: app resources first (they win), then each AAR as an overlay.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        Path appAssets = manifest.resolveSibling("assets");
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        cmd.add("-S");
        cmd.add(compatRes.toString());
        SortedSet<String> packages = new TreeSet<>();
        for (String extra : extraPackages.split(":")) if (!extra.isBlank()) packages.add(extra.trim());
        for (Path aar : mainAars) {
            Path dir = out.resolve("aar").resolve(name(aar));
            if (Files.isDirectory(dir.resolve("res"))) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
            if (Files.isDirectory(dir.resolve("assets"))) { cmd.add("-A"); cmd.add(dir.resolve("assets").toString()); }
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
                if (pm.find()) packages.add(pm.group(1));
            }
        }
        Path gen = out.resolve("gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        cmd.addAll(List.of("-J", gen.toString(), "-F", out.resolve("resources.ap_").toString()));
        if (sourceDir != null) {
            for (Iterator<String> it = packages.iterator(); it.hasNext(); ) {
                String pkg = it.next();
                if (Files.exists(sourceDir.resolve(pkg.replace('.', '/')).resolve("R.java"))) {
                    System.err.println("android: WARNING " + pkg + ".R is in the sources, so aapt makes none for it;"
                            + " its ids need not match the resource table: delete it to get a generated one");
                    it.remove();
                }
            }
        }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        compileR(gen, classes, out.resolve("r.stamp"));
        Files.writeString(inputsStamp, inputs);
        System.err.printf("android: %d AARs (%d test-only), %s, stand-ins for attributes newer than %s: %s, R for %d packages, %.1f s%n",
                mainAars.size() + testAars.size(), testAars.size(), upToDate ? "classes up to date" : classCount + " classes unpacked",
                framework.getFileName(), standIns, packages.size() + 1,
                (System.currentTimeMillis() - t0) / 1000.0);
    }

    static List<Path> list(Path listFile) throws IOException {
        if (!Files.exists(listFile)) return List.of();
        return Arrays.stream(Files.readString(listFile).trim().split(File.pathSeparator)).map(String::trim).filter(l -> l.endsWith(".aar"))
                .map(Path::of).sorted(Comparator.comparing(p -> p.getFileName().toString())).toList();
    }

    static String name(Path aar) {
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    /** Unpacks one AAR; returns the number of class files written. */
    static int unpack(Path aar, Path resDir, Path classes, Map<String, String> kotlinModules) throws IOException {
        int count = 0;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        count += unpackJar(in, classes, name(aar), kotlinModules);
                    }
                } else if (resDir != null && (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml"))) {
                    Path target = resDir.resolve(n);
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        if (n.startsWith("res/") && n.endsWith(".xml")) {
                            String xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                            Files.writeString(target, forAapt1(xml, n.startsWith("res/values")));
                        } else {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        return count;
    }

    static int unpackJar(InputStream jar, Path classes, String owner, Map<String, String> kotlinModules) throws IOException {
        int count = 0;
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.startsWith("META-INF/") && (n.endsWith(".SF") || n.endsWith(".RSA"))) continue;
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
                // Kotlin finds top-level functions through these files: keep every one, renaming on a clash.
                String previous = kotlinModules.putIfAbsent(n, owner);
                if (previous != null) n = n.replace(".kotlin_module", "-" + owner + ".kotlin_module");
            }
            Path target = classes.resolve(n);
            Files.createDirectories(target.getParent());
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
            if (n.endsWith(".class")) count++;
        }
        return count;
    }

    static Set<String> frameworkAttrs;
    static final Set<String> standIns = new TreeSet<>();

    /** Public attributes of the framework that aapt links against (Debian's framework-res is API 29). */
    static Set<String> publicAttrs(Path framework) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        String dump = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/(\\w+): flags=0x40000000").matcher(dump);
        while (m.find()) attrs.add(m.group(1));
        if (attrs.isEmpty()) throw new IllegalStateException("no attributes found in " + framework);
        return attrs;
    }

    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    static final Pattern ATTR = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    /**
     * AARs are compiled by aapt2; Debian's aapt (v1, API 29 framework) rejects a few of its forms:
     * &lt;id name=".."/&gt; (written as &lt;item type="id"&gt;), a format on an android: attribute in a
     * declare-styleable ("already defined"), the same attribute twice in one declare-styleable, and
     * android: attributes newer than its framework (android:lStar, API 31), which are dropped.
     */
    static String forAapt1(String xml, boolean values) {
        if (!values) {
            return replace(ANDROID_XML_ATTR, xml, m -> known(m.group(1)) ? m.group() : "");
        }
        xml = replace(ID, xml, m -> "<item type=\"id\" name=\"" + m.group(1) + "\"/>");
        xml = replace(STYLEABLE, xml, sm -> {
            Set<String> seen = new HashSet<>();
            String body = replace(ATTR, sm.group(2), am -> {
                String name = am.group(1);
                if (!seen.add(name)) return "";
                if (name.startsWith("android:")) {
                    String attr = name.substring(8);
                    if (known(attr)) return "<attr name=\"" + name + "\"/>";
                    // Keep the styleable index that the AAR's classes read (R.styleable.X_android_lStar):
                    // an app attribute android_lStar gets the same field name and is never set.
                    standIns.add(attr);
                    return "<attr name=\"android_" + attr + "\"/>";
                }
                return am.group();
            });
            return sm.group(1) + body + sm.group(3);
        });
        return replace(ANDROID_ITEM, xml, m -> known(m.group(1)) ? m.group() : "");
    }

    static boolean known(String attr) {
        return frameworkAttrs.contains(attr);
    }

    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(b);
        return b.toString();
    }

    /** Strips the comments from the generated R.java files and compiles them (skipped when unchanged). */
    static void compileR(Path gen, Path classes, Path stampFile) throws IOException {
        List<Path> files;
        try (var w = Files.walk(gen)) {
            files = w.filter(f -> f.getFileName().toString().equals("R.java")).sorted().toList();
        }
        java.security.MessageDigest md;
        try { md = java.security.MessageDigest.getInstance("SHA-256"); } catch (Exception e) { throw new RuntimeException(e); }
        Pattern comment = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
        for (Path f : files) {
            String src = comment.matcher(Files.readString(f)).replaceAll("").replaceAll("\\n\\s*\\n+", "\n");
            Files.writeString(f, src);
            md.update(f.toString().getBytes());
            md.update(src.getBytes());
        }
        String hash = HexFormat.of().formatHex(md.digest()) + " " + classes;
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(hash)) return;
        javax.tools.JavaCompiler javac = javax.tools.ToolProvider.getSystemJavaCompiler();
        List<String> jargs = new ArrayList<>(List.of("-nowarn", "-proc:none", "-implicit:none", "-encoding", "UTF-8",
                "-d", classes.toString()));
        files.forEach(f -> jargs.add(f.toString()));
        if (javac.run(null, null, null, jargs.toArray(new String[0])) != 0) throw new IllegalStateException("javac R failed");
        Files.writeString(stampFile, hash);
    }

    /** Paths, sizes and times of a tree's files (res/), or of its R.java files (sources). */
    static String fingerprint(Path dir) throws IOException {
        if (dir == null || !Files.isDirectory(dir)) return "-";
        StringBuilder b = new StringBuilder();
        try (var w = Files.walk(dir)) {
            for (Path f : w.filter(Files::isRegularFile).sorted().toList()) {
                if (dir.endsWith("java") && !f.getFileName().toString().equals("R.java")) continue;
                b.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return b.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
