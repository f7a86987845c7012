#!/usr/bin/env python3
"""Android resource step of the Maven build (aapt v1 against Debian's framework-res).

gen:  unzips the library AARs (classes into target/classes, test-only ones into
      target/test-classes), makes their aapt2-era resources readable by aapt v1, links the app's
      and the libraries' resources into target/resources.ap_, writes R for the app and for every
      library package, compiles them into target/r-classes and copies those into target/classes,
      and writes Robolectric's test_config.properties.
post: after javac, puts the libraries' own classes (some first-commit files share their binary
      names, such as com.bugsnag.android.DeliveryParams) and target/r-classes into target/classes
      again, so that the libraries read their own classes and the full generated R at run time.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.lanreno.orders.terminal"


def unzip_aar(aar, classes_dir, folder="aar"):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, folder, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    return out


def fix_res(res):
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, app_symbols, gen):
    classes = {}
    for key in names:
        if key in app_symbols:
            classes.setdefault(key[0], []).append((key[1], app_symbols[key]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for cls in sorted(classes):
        lines.append("    public static final class %s {" % cls)
        for name, (kind, value) in classes[cls]:
            if kind == "int[]":
                value = value.replace("{", "{ ").replace("}", " }")
            lines.append("        public static %s %s = %s;" % (kind, name, value))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


def gen():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    libraries = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        libraries.append(unzip_aar(aar, classes))
    for aar in sorted(glob.glob(os.path.join(T, "test-aars", "*.aar"))):
        unzip_aar(aar, test_classes, "test-aar")

    res_dirs, packages = [os.path.join(ROOT, "src", "main", "res")], {}
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs.append(res)
        r_txt = os.path.join(lib, "R.txt")
        with open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            packages.setdefault(package, set()).update(read_symbols(r_txt))

    gen_dir, txt_dir = os.path.join(T, "generated-sources", "r"), os.path.join(T, "r-txt")
    shutil.rmtree(gen_dir, ignore_errors=True)
    os.makedirs(gen_dir)
    os.makedirs(txt_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen_dir, "--output-text-symbols", txt_dir, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    app_symbols = read_symbols(os.path.join(txt_dir, "R.txt"))
    for package, names in packages.items():
        if package != APP_PACKAGE:
            write_r(package, sorted(names), app_symbols, gen_dir)

    r_classes = os.path.join(T, "r-classes")
    shutil.rmtree(r_classes, ignore_errors=True)
    sources = glob.glob(os.path.join(gen_dir, "**", "*.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", r_classes] + sources, check=True)
    shutil.copytree(r_classes, classes, dirs_exist_ok=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def post():
    for lib in glob.glob(os.path.join(T, "aar", "*")):
        for jar in [os.path.join(lib, "classes.jar")] + glob.glob(os.path.join(lib, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(os.path.join(T, "classes"))
    shutil.copytree(os.path.join(T, "r-classes"), os.path.join(T, "classes"), dirs_exist_ok=True)


if __name__ == "__main__":
    {"gen": gen, "post": post}[sys.argv[1]]()
