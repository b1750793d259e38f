#!/usr/bin/env python3
"""Runs before compiling (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin
copied to target/aar (classes of main-scope ones into target/classes, test-only ones into
target/test-classes), rewrites each library's res/ for Debian's aapt 1, links the app's and the
libraries' resources in one aapt run (every package's R under target/generated-sources/r, the
resource table with the assets, target/resources.ap_, which Robolectric reads) and gathers the sources to compile: src/main/java less the
files named in build/excluded.txt, as links under target/generated-sources/app."""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AAR = os.path.join(TARGET, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_aars():
    main = set(os.listdir(os.path.join(AAR, "main")))
    stamp = os.path.join(AAR, "unpacked.stamp")
    names = sorted(os.listdir(os.path.join(AAR, "all")))
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(names):
        return names
    for name in names:
        out = os.path.join(AAR, "x", name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(AAR, "all", name)) as z:
            z.extractall(out)
        classes = os.path.join(TARGET, "classes" if name in main else "test-classes")
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/versions/")])
        if os.path.isdir(os.path.join(out, "res")):
            rewrite_res(os.path.join(out, "res"), os.path.join(out, "res-aapt1"))
    open(stamp, "w").write("\n".join(names))
    return names


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
V30 = re.compile(r"-v(\d+)$")


def rewrite_res(src, dst):
    """The rewrites ANDROID-BUILD.md lists: aapt 1 and the API 29 framework read the result."""
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(src, folder)):
                for m in MACRO.finditer(open(os.path.join(src, folder, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        m = V30.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(path, os.path.join(dst, folder, f))
                continue
            text = open(path, encoding="utf-8").read()
            text = MACRO.sub("", text)
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            if not folder.startswith("values"):
                text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
            text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = "\n".join(l for l in text.split("\n") if "android:lStar" not in l)
            open(os.path.join(dst, folder, f), "w", encoding="utf-8").write(text)


def link_resources(names):
    packages, res = [], []
    for name in names:
        out = os.path.join(AAR, "x", name[:-4])
        manifest = os.path.join(out, "AndroidManifest.xml")
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m and m.group(1) not in packages:
                packages.append(m.group(1))
        if os.path.isdir(os.path.join(out, "res-aapt1")):
            res.append(os.path.join(out, "res-aapt1"))
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res"), "-A", os.path.join(ROOT, "src/main/assets")]
    for r in res:
        cmd += ["-S", r]
    cmd += ["--extra-packages", ":".join(packages), "-J", r_dir, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)


def gather_sources():
    excluded = set()
    for line in open(os.path.join(ROOT, "build", "excluded.txt")):
        line = line.split("#")[0].strip()
        if line:
            excluded.add(line)
    src = os.path.join(ROOT, "src", "main", "java")
    dst = os.path.join(TARGET, "generated-sources", "app")
    shutil.rmtree(dst, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(folder, f), ROOT)
            if rel in excluded or any(rel.startswith(e.rstrip("/") + "/") for e in excluded if e.endswith("/")):
                continue
            link = os.path.join(dst, os.path.relpath(os.path.join(folder, f), src))
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(os.path.join(folder, f), link)


if __name__ == "__main__":
    link_resources(unpack_aars())
    gather_sources()
