#!/usr/bin/env python3
"""Build step run by Maven before compiling: makes the AAR libraries usable by kotlinc, javac,
Debian's aapt 1 (API 29 framework) and Robolectric.

- each AAR's classes.jar and libs/*.jar are unpacked into target/classes (kotlin_module kept);
- each AAR's res is rewritten for aapt 1 into target/libres (see BUILD.md's list of errors);
- the app's res is copied with a generated values/public.xml that pins R.java's ids;
- aapt packages it all into target/resources.ap_ and writes one full R, which the other
  library packages' R classes extend;
- com/android/tools/test_config.properties tells Robolectric where the manifest and table are.
"""
import glob, io, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FW = "/usr/share/android-framework-res/framework-res.apk"
APP = "com.renrolin.simplenotepad"
GREY = "#FF808080"
LANG = re.compile(r"^[a-z]+-([a-z]{2,3}(-r[A-Z]{2})?|b\+[^-]+(\+[^-]+)*)(-|$)")


def framework_public():
    out = subprocess.run(["aapt", "dump", "resources", FW], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x\w+ android:(\w+/\w+): flags=0x40000000", out))


def rewrite_libraries(aars, public):
    macros, packages, sets = {}, [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            packages.append(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
            for entry in z.namelist():
                if entry == "classes.jar" or re.match(r"libs/.*\.jar$", entry):
                    with zipfile.ZipFile(io.BytesIO(z.read(entry))) as j:
                        j.extractall(os.path.join(T, "classes"), [n for n in j.namelist() if not n.endswith("module-info.class")])
                elif entry.startswith("res/") and not entry.endswith("/") and not LANG.match(entry.split("/")[1]):
                    path = os.path.join(T, "libres", name, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(z.read(entry))
        res = os.path.join(T, "libres", name, "res")
        if os.path.isdir(res):
            sets.append(res)
            for values in glob.glob(res + "/values*/*.xml"):
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values).read()))
    for res in sets:
        for path in glob.glob(res + "/*/*.xml"):
            folder = os.path.basename(os.path.dirname(path))
            text = open(path, encoding="utf-8").read()
            while "@macro/" in text:
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r"\s*<macro name=[^>]*>[^<]*</macro>", "", text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s*format="[^"]*"', "", m.group(0)), text)
            if folder.startswith("values"):
                text = re.sub(r'<attr name="android:(\w+)"',
                              lambda m: m.group(0) if "attr/" + m.group(1) in public else '<attr name="android_%s" format="float|reference"' % m.group(1), text)
                text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                              lambda m: m.group(0) if "attr/" + m.group(1) in public else "", text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if "attr/" + m.group(1) in public else "", text)
            text = re.sub(r"([@?])android:(?:(\w+)/)?(\w+)", lambda m: unknown_ref(m, public), text)
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)
    return packages, sets


def unknown_ref(m, public):
    """A reference to a framework resource newer than API 29: a grey colour, else @null."""
    kind = "attr" if m.group(1) == "?" else m.group(2)
    if not kind or kind + "/" + m.group(3) in public:
        return m.group(0)
    return GREY if kind == "color" else "@null"


def app_resources(library_attrs):
    """Copies src/main/res and pins each of its resources, and each library attr R.java names, to R.java's id."""
    src, dst = os.path.join(ROOT, "src/main/res"), os.path.join(T, "appres")
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    defined, ids = set(library_attrs), set()
    for path in glob.glob(dst + "/*/*"):
        folder, file = os.path.basename(os.path.dirname(path)), os.path.basename(path)
        kind = folder.split("-")[0]
        text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
        ids.update(re.findall(r'"@\+id/(\w+)"', text))
        if kind == "values":
            for tag, t, n in re.findall(r'<(string-array|integer-array|array|item|\w+)(?: type="(\w+)")? name="([\w.]+)"', text):
                defined.add(({"string-array": "array", "integer-array": "array", "item": t}.get(tag, tag), n))
        else:
            defined.add((kind, file.split(".")[0]))
    defined |= {("id", i) for i in ids}
    r_java = open(os.path.join(ROOT, "src/main/java", APP.replace(".", "/"), "R.java")).read()
    lines = []
    for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", r_java, re.S):
        for name, value in re.findall(r"int (\w+) = (0x\w+);", block.group(2)):
            if (block.group(1), name) in defined:
                lines.append('    <public type="%s" name="%s" id="%s"/>' % (block.group(1), name, value))
    ids_xml = "".join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    with open(os.path.join(dst, "values/public.xml"), "w") as f:
        f.write("<resources>\n" + ids_xml + "\n".join(lines) + "\n</resources>\n")
    return dst


def library_defined(sets):
    found = set()
    for res in sets:
        for path in glob.glob(res + "/values*/*.xml"):
            found.update(("attr", n) for n in re.findall(r'<attr [^>]*name="(\w+)"', open(path).read()))
    return found


def main():
    aars = sorted(glob.glob(os.path.join(T, "aars/*.aar")))
    public = framework_public()
    shutil.rmtree(os.path.join(T, "libres"), ignore_errors=True)
    packages, sets = rewrite_libraries(aars, public)
    appres = app_resources(library_defined(sets))
    gen = os.path.join(T, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    full = sorted(set(packages) - {APP})
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-I", FW, "-S", appres] + sum((["-S", s] for s in sets), []) + [
           "-F", os.path.join(T, "resources.ap_"), "-m", "-J", gen, "--custom-package", full[0]]
    subprocess.run(cmd, check=True)
    r_path = os.path.join(gen, full[0].replace(".", "/"), "R.java")
    r_text = open(r_path).read().replace("public static final class", "public static class")
    open(r_path, "w").write(r_text)
    kinds = re.findall(r"public static class (\w+)", r_text)
    for pkg in full[1:]:
        os.makedirs(os.path.join(gen, pkg.replace(".", "/")), exist_ok=True)
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (k, full[0], k) for k in kinds)
        open(os.path.join(gen, pkg.replace(".", "/"), "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))
    props = os.path.join(T, "classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (os.path.join(ROOT, "src/main/AndroidManifest.xml"), os.path.join(T, "resources.ap_"), APP))


if __name__ == "__main__":
    main()
