import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android glue for a plain Maven build. Single-file program (JDK 11+), run by exec-maven-plugin in the project basedir:
 *
 *   java build/AndroidAars.java main <framework-res.apk> <android-all.jar> <app package> <minSdk> <targetSdk> [own R packages]
 *   java build/AndroidAars.java test
 *
 * For every AAR that maven-dependency-plugin copied to target/aar/<scope>/ (main: compile+runtime, test: test):
 *  - unzips it to target/aar/<scope>/<name>/ and extracts its classes.jar (+ libs/*.jar) into target/classes
 *    or target/test-classes, which kotlinc, javac and surefire all have on their class path.
 * For main, then:
 *  - target/AndroidManifest.xml = src/main/AndroidManifest.xml + package= and <uses-sdk> if missing;
 *  - target/app-res = copy of src/main/res; it and every AAR res/ get the aapt2-only constructs rewritten for
 *    aapt 1 (<macro>, <id name>, <dimen>N%</dimen>, format= on android: attrs, duplicate styleable attrs,
 *    forward @id/ references);
 *  - target/android-stub/framework-stub.apk declares the framework resources added after API 29 (ids from android.R
 *    in android-all), since Debian's framework-res.apk is API 29;
 *  - aapt package: R.java for the app -> target/generated-sources/r, resource APK -> target/resources.ap_
 *    (Robolectric loads it, see test_config.properties); then an R class per AAR package that has an R.txt,
 *    each inner class extending the app's (AAR classes.jar contain no R classes).
 */
public class AndroidAars {
  static final Path T = Paths.get("target");

  public static void main(String[] args) throws Exception {
    String scope = args[0];
    Path aarDir = T.resolve("aar").resolve(scope);
    Path classesOut = T.resolve(scope.equals("main") ? "classes" : "test-classes");
    Files.createDirectories(classesOut);
    List<Path> libs = new ArrayList<>();
    if (Files.isDirectory(aarDir)) {
      try (Stream<Path> s = Files.list(aarDir)) {
        for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
          String n = aar.getFileName().toString();
          Path dir = aarDir.resolve(n.substring(0, n.length() - 4));
          deleteTree(dir);
          unzip(Files.newInputStream(aar), dir, e -> true);
          List<Path> jars = new ArrayList<>();
          if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
          if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> l = Files.list(dir.resolve("libs"))) {
              l.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
          }
          for (Path j : jars) {
            unzip(Files.newInputStream(j), classesOut, e -> !e.equals("module-info.class")
                && !e.startsWith("META-INF/versions/") && !e.equals("META-INF/MANIFEST.MF"));
          }
          libs.add(dir);
        }
      }
    }
    if (!scope.equals("main")) return;

    String frameworkRes = args[1];
    Path stub = frameworkStub(frameworkRes, args[2]);
    Path manifest = appManifest(args[3], args[4], args[5]);
    // the app's own res is copied to target/app-res and gets the same aapt1 fixes; left-most -S wins
    List<Path> resDirs = new ArrayList<>();
    Path appRes = T.resolve("app-res");
    deleteTree(appRes);
    if (Files.isDirectory(Paths.get("src/main/res"))) {
      copyTree(Paths.get("src/main/res"), appRes);
      resDirs.add(appRes);
    }
    List<String> packages = new ArrayList<>();
    for (Path lib : libs) {
      Path res = lib.resolve("res");
      if (Files.isDirectory(res)) resDirs.add(res);
      Path rtxt = lib.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(lib.resolve("AndroidManifest.xml")));
    }
    // packages of the app's own code that read an R of their own (args[6], comma-separated)
    if (args.length > 6) packages.addAll(Arrays.asList(args[6].split(",")));
    fixForAapt1(resDirs);

    Path gen = T.resolve("generated-sources").resolve("r");
    deleteTree(gen);
    Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", stub.toString(), "-I", frameworkRes, "-J", gen.toString(),
        "-F", T.resolve("resources.ap_").toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
    // the libraries' assets too (PDFBox reads its glyph lists and fonts through the AssetManager)
    for (Path lib : libs) if (Files.isDirectory(lib.resolve("assets"))) cmd.addAll(List.of("-A", lib.resolve("assets").toString()));
    int rc = runQuietly(cmd);
    if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));
    libraryRClasses(gen, manifestPackage(manifest), packages);
  }

  /** target/AndroidManifest.xml: src/main/AndroidManifest.xml plus package= and <uses-sdk> when it lacks them
   *  (Gradle projects keep them in build.gradle; aapt and Robolectric read them from the manifest). */
  static Path appManifest(String pkg, String minSdk, String targetSdk) throws IOException {
    String s = Files.readString(Paths.get("src/main/AndroidManifest.xml"), StandardCharsets.UTF_8);
    Matcher m = Pattern.compile("<manifest\\b[^>]*?(/?)>").matcher(s);
    if (!m.find()) throw new IllegalStateException("no <manifest> in src/main/AndroidManifest.xml");
    String tag = m.group();
    String newTag = tag;
    if (!Pattern.compile("\\spackage\\s*=").matcher(tag).find()) newTag = newTag.replaceFirst("^<manifest\\b", "<manifest package=\"" + pkg + "\"");
    if (!s.contains("<uses-sdk")) {
      String usesSdk = "<uses-sdk android:minSdkVersion=\"" + minSdk + "\" android:targetSdkVersion=\"" + targetSdk + "\"/>";
      newTag = m.group(1).isEmpty() ? newTag + "\n    " + usesSdk : newTag.substring(0, newTag.length() - 2) + ">\n    " + usesSdk + "\n</manifest>";
    }
    Path out = T.resolve("AndroidManifest.xml");
    Files.writeString(out, s.substring(0, m.start()) + newTag + s.substring(m.end()), StandardCharsets.UTF_8);
    return out;
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // AAR classes.jar hold no R classes: their code reads fields of <lib package>.R$<type>, which the app build makes.
  // aapt --extra-packages would write a full 2 MB copy of R.java per library; instead the app's R inner classes
  // are made non-final and each library gets "class attr extends <app>.R.attr {}" (JVM field lookup searches
  // superclasses, so getstatic androidx/core/R$attr.x resolves to the app's field).
  static void libraryRClasses(Path gen, String appPackage, List<String> packages) throws IOException {
    Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    String src = Files.readString(appR);
    List<String> inner = new ArrayList<>();
    Matcher m = Pattern.compile("public static final class (\\w+) \\{").matcher(src);
    while (m.find()) inner.add(m.group(1));
    Files.writeString(appR, src.replace("public static final class ", "public static class "));
    for (String pkg : new LinkedHashSet<>(packages)) {
      if (pkg.equals(appPackage)) continue;
      StringBuilder s = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
      for (String c : inner) s.append("  public static final class ").append(c).append(" extends ").append(appPackage)
          .append(".R.").append(c).append(" { private ").append(c).append("() {} }\n");
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, s.append("}\n").toString());
    }
  }

  // ---- aapt2-only constructs in AAR resources that aapt (v1) rejects ----
  static void fixForAapt1(List<Path> resDirs) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    DocumentBuilder b = f.newDocumentBuilder();
    Map<String, String> macros = new HashMap<>();
    for (Path res : resDirs) {
      for (Path xml : valuesFiles(res)) {
        Document d = b.parse(xml.toFile());
        boolean changed = false;
        for (Element e : children(d.getDocumentElement())) {
          switch (e.getTagName()) {
            case "macro": // <macro name="x">text</macro>: aapt2 substitutes @macro/x at compile time
              macros.put(e.getAttribute("name"), e.getTextContent().trim());
              e.getParentNode().removeChild(e);
              changed = true;
              break;
            case "id": // <id name="x"/> is aapt2 shorthand for <item type="id" name="x"/>
              Element item = d.createElement("item");
              item.setAttribute("type", "id");
              item.setAttribute("name", e.getAttribute("name"));
              e.getParentNode().replaceChild(item, e);
              changed = true;
              break;
            case "dimen": // aapt2 accepts <dimen>30%</dimen>; aapt1 wants an item of format fraction
              if (e.getTextContent().trim().endsWith("%")) {
                Element fr = d.createElement("item");
                fr.setAttribute("type", "dimen");
                fr.setAttribute("format", "fraction");
                fr.setAttribute("name", e.getAttribute("name"));
                fr.setTextContent(e.getTextContent().trim());
                e.getParentNode().replaceChild(fr, e);
                changed = true;
              }
              break;
            case "declare-styleable": // aapt1: no format on android: attrs, no duplicate attrs
              Set<String> seen = new HashSet<>();
              for (Element a : children(e)) {
                if (!a.getTagName().equals("attr")) continue;
                String name = a.getAttribute("name");
                if (!seen.add(name)) { e.removeChild(a); changed = true; continue; }
                if (name.startsWith("android:") && (a.hasAttribute("format") || a.hasChildNodes())) {
                  a.removeAttribute("format");
                  while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                  changed = true;
                }
              }
              break;
            default:
          }
        }
        if (changed) write(d, xml);
      }
    }
    Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (int i = 0; i < 10; i++) { // macros may refer to macros
      for (Map.Entry<String, String> m : macros.entrySet()) {
        m.setValue(ref.matcher(m.getValue()).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group()))));
      }
    }
    for (Path res : resDirs) {
      List<Path> all;
      try (Stream<Path> s = Files.walk(res)) {
        all = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
      }
      for (Path xml : all) {
        String s = Files.readString(xml, StandardCharsets.UTF_8);
        String t = s;
        // aapt1 rejects forward references (@id/x before @+id/x) that aapt2 accepts
        if (!xml.getParent().getFileName().toString().startsWith("values")) t = t.replace("\"@id/", "\"@+id/");
        if (t.contains("@macro/")) t = ref.matcher(t).replaceAll(r -> {
          String v = macros.get(r.group(1));
          if (v == null) throw new IllegalStateException("unknown macro " + r.group() + " in " + xml);
          return Matcher.quoteReplacement(v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
        });
        if (!t.equals(s)) Files.writeString(xml, t, StandardCharsets.UTF_8);
      }
    }
  }


  // ---- framework-res.apk (Debian, API 29) lacks the resources that later APIs added (android:lStar,
  // @android:color/system_*, ...). Build a stub "android" package that declares exactly those, with their real
  // ids read from android.R in the android-all jar; pass it to aapt as the FIRST -I, before framework-res.apk.
  static Path frameworkStub(String frameworkRes, String androidAllJar) throws Exception {
    Path dir = T.resolve("android-stub");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).redirectErrorStream(false).start();
    Map<Integer, Integer> countByIndex = new HashMap<>();
    Map<String, Integer> fwCount = new HashMap<>();
    Set<String> fwPublic = new HashSet<>();
    Map<String, Integer> fwTypeId = new HashMap<>();
    Pattern typeLine = Pattern.compile("^\\s+type (\\d+) configCount=\\d+ entryCount=(\\d+)");
    Pattern specLine = Pattern.compile("^\\s+spec resource 0x([0-9a-f]+) android:([^/]+)/([^:]+): flags=0x([0-9a-f]+)");
    int current = -1;
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = typeLine.matcher(line);
        if (m.find()) { current = Integer.parseInt(m.group(1)); countByIndex.put(current, Integer.parseInt(m.group(2))); continue; }
        m = specLine.matcher(line);
        if (m.find()) {
          fwCount.put(m.group(2), countByIndex.get(current));
          fwTypeId.put(m.group(2), (int) Long.parseLong(m.group(1), 16) & 0xffff0000);
          if ((Long.parseLong(m.group(4), 16) & 0x40000000L) != 0) fwPublic.add(m.group(2) + "/" + m.group(3).replace('.', '_'));
        }
      }
    }
    if (p.waitFor() != 0 || fwPublic.isEmpty()) throw new IllegalStateException("aapt dump resources " + frameworkRes + " failed");

    StringBuilder pub = new StringBuilder("<resources>\n"), val = new StringBuilder("<resources>\n");
    Map<String, Integer> maxIndex = new HashMap<>(), typeId = new HashMap<>();
    List<String> types = new ArrayList<>();
    try (ZipFile z = new ZipFile(androidAllJar)) {
      z.stream().map(ZipEntry::getName).filter(n -> n.matches("android/R\\$[a-z]+\\.class") && !n.contains("styleable"))
          .forEach(n -> types.add(n.substring("android/R$".length(), n.length() - ".class".length())));
    }
    Collections.sort(types);
    int added = 0;
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(androidAllJar).toUri().toURL()}, null)) {
      for (String type : types) {
        for (Field f : cl.loadClass("android.R$" + type).getFields()) {
          if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
          String key = type + "/" + f.getName();
          if (fwPublic.contains(key)) continue;
          String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
          int id = f.getInt(null);
          // skip ids in staging types (0x01b7...: finalized flagged APIs), which aapt 1 cannot place
          if ((id & 0xffff0000) != fwTypeId.getOrDefault(type, typeId.getOrDefault(type, id & 0xffff0000))) continue;
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
          val.append("  ").append(stubValue(type, name)).append('\n');
          maxIndex.merge(type, id & 0xffff, Math::max);
          typeId.put(type, id & 0xffff0000);
          added++;
        }
      }
    }
    // aapt sizes a type by the first package that has it (the stub): pad each stub type to framework-res's size
    for (Map.Entry<String, Integer> e : maxIndex.entrySet()) {
      Integer fw = fwCount.get(e.getKey());
      if (fw == null || e.getValue() >= fw - 1) continue;
      String name = "stub_padding_" + e.getKey();
      pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, typeId.get(e.getKey()) | (fw - 1)));
      val.append("  ").append(stubValue(e.getKey(), name)).append('\n');
    }
    pub.append("</resources>\n");
    val.append("</resources>\n");
    Files.writeString(dir.resolve("res/values/public.xml"), pub.toString());
    Files.writeString(dir.resolve("res/values/values.xml"), val.toString());
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Path apk = dir.resolve("framework-stub.apk");
    if (runQuietly(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString())) != 0) throw new IllegalStateException("aapt failed on the framework stub in " + dir);
    System.out.println("[android] framework stub: " + added + " resources newer than " + frameworkRes);
    return apk;
  }

  static String stubValue(String type, String name) {
    switch (type) {
      case "attr": return "<attr name=\"" + name + "\"/>";
      case "color": return "<color name=\"" + name + "\">#ff000000</color>";
      case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
      case "string": return "<string name=\"" + name + "\"></string>";
      case "integer": return "<integer name=\"" + name + "\">0</integer>";
      case "bool": return "<bool name=\"" + name + "\">false</bool>";
      case "fraction": return "<fraction name=\"" + name + "\">0%</fraction>";
      case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
      case "style": return "<style name=\"" + name + "\" parent=\"\"/>";
      case "array": return "<array name=\"" + name + "\"/>";
      case "plurals": return "<plurals name=\"" + name + "\"><item quantity=\"other\"></item></plurals>";
      case "drawable": return "<drawable name=\"" + name + "\">#00000000</drawable>";
      default: return "<item type=\"" + type + "\" name=\"" + name + "\">@null</item>";
    }
  }

  /** Runs a command, dropping aapt's "ResourceType W" noise (the stub and framework-res disagree on type sizes, as intended). */
  static int runQuietly(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) if (!line.contains("ResourceType W")) System.out.println(line);
    }
    return p.waitFor();
  }

  static List<Path> valuesFiles(Path res) throws IOException {
    try (Stream<Path> s = Files.list(res)) {
      List<Path> out = new ArrayList<>();
      for (Path d : s.filter(p -> p.getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        try (Stream<Path> x = Files.list(d)) {
          x.filter(p -> p.toString().endsWith(".xml")).forEach(out::add);
        }
      }
      return out;
    }
  }

  static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
    return out;
  }

  static void write(Document d, Path xml) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream o = Files.newOutputStream(xml)) {
      t.transform(new DOMSource(d), new StreamResult(o));
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  interface EntryFilter { boolean accept(String name); }

  static void unzip(InputStream in, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
