#!/usr/bin/env python3
"""Prepares what Maven can't do for an Android build, before `mvn` runs.

1. Each AAR that pom.xml names is fetched into the local Maven repository and its classes.jar is
   installed there as the jar of the same coordinates (registered as locally installed), so that
   Maven puts its classes on the class path.
2. Debian's aapt links the app's resources with the AARs' resources against the framework: it writes
   the R classes of the app and of every library package, and the resource APK that Robolectric reads
   (target/resources.apk, named in target/robolectric/com/android/tools/test_config.properties).
"""
import io
import os
import re
import shutil
import subprocess
import sys
import urllib.request
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
REMOTE = os.environ.get("MAVEN_REMOTE", "https://repo.maven.apache.org/maven2")
LOCAL = os.environ.get("MAVEN_LOCAL", os.path.expanduser("~/.m2/repository"))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
POM = "{http://maven.apache.org/POM/4.0.0}"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def fetch(path):
    local = os.path.join(LOCAL, path)
    if not os.path.exists(local):
        os.makedirs(os.path.dirname(local), exist_ok=True)
        with urllib.request.urlopen(f"{REMOTE}/{path}") as response:
            data = response.read()
        with open(local, "wb") as out:
            out.write(data)
    with open(local, "rb") as f:
        return f.read()


def register_local(folder, *names):
    """Marks files as installed locally, as `mvn install` would record them."""
    record = os.path.join(folder, "_remote.repositories")
    lines = open(record).read().splitlines() if os.path.exists(record) else []
    for name in names:
        line = f"{name}>="
        if line not in lines:
            lines.append(line)
    with open(record, "w") as out:
        out.write("\n".join(lines) + "\n")


def pom_dependencies():
    for dep in ET.parse(os.path.join(ROOT, "pom.xml")).getroot().iter(POM + "dependency"):
        coords = [dep.findtext(POM + tag) for tag in ("groupId", "artifactId", "version")]
        if all(coords) and "${" not in coords[2]:
            yield coords


def install_aar(group, artifact, version):
    """Returns the unpacked AAR's folder, or None when the artifact isn't an AAR."""
    base = f"{group.replace('.', '/')}/{artifact}/{version}/{artifact}-{version}"
    if b"<packaging>aar</packaging>" not in fetch(base + ".pom"):
        return None
    folder = os.path.dirname(os.path.join(LOCAL, base))
    jar = os.path.join(LOCAL, base + ".jar")
    aar = zipfile.ZipFile(io.BytesIO(fetch(base + ".aar")))
    if not os.path.exists(jar):
        with open(jar, "wb") as out:
            out.write(aar.read("classes.jar") if "classes.jar" in aar.namelist() else empty_jar())
    register_local(folder, f"{artifact}-{version}.jar", f"{artifact}-{version}.pom")
    unpacked = os.path.join(TARGET, "aar", f"{group}.{artifact}-{version}")
    if not os.path.isdir(unpacked):
        aar.extractall(unpacked, [n for n in aar.namelist() if n.startswith("res/") or n == "AndroidManifest.xml"])
        fix_for_aapt1(os.path.join(unpacked, "res"))
    return unpacked


def empty_jar():
    buffer = io.BytesIO()
    zipfile.ZipFile(buffer, "w").close()
    return buffer.getvalue()


def fix_for_aapt1(res):
    """aapt 1 reads neither `<id name=…/>` nor attributes newer than its framework (android:lStar)."""
    values = os.path.join(res, "values")
    for name in os.listdir(values) if os.path.isdir(values) else []:
        path = os.path.join(values, name)
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r"<id name=", '<item type="id" name=', text)
        fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as out:
                out.write(fixed)


def manifest_package(folder):
    path = os.path.join(folder, "AndroidManifest.xml")
    return ET.parse(path).getroot().get("package") if os.path.exists(path) else None


def link_resources(aars):
    app_res = os.path.join(ROOT, "src/main/res")
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    assets = os.path.join(ROOT, "src/main/assets")
    r_dir = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    # The design system's own R class (core.designsystem.R) comes from the same resources.
    packages = ["com.rennolix.app.core.designsystem"]
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-I", FRAMEWORK,
               "-M", manifest, "-J", r_dir, "-F", os.path.join(TARGET, "resources.apk"), "-S", app_res]
    for folder in aars:
        if os.path.isdir(os.path.join(folder, "res")):
            command += ["-S", os.path.join(folder, "res")]
        package = manifest_package(folder)
        if package and package not in packages:
            packages.append(package)
    command += ["--extra-packages", ":".join(packages)]
    if os.path.isdir(assets):
        command += ["-A", assets]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, "robolectric/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_merged_manifest={manifest}\n"
                  f"android_resource_apk={os.path.join(TARGET, 'resources.apk')}\n"
                  f"android_merged_assets={assets}\n"
                  "android_custom_package=com.rennolix.app\n")


def main():
    aars = [folder for coords in pom_dependencies() if (folder := install_aar(*coords))]
    link_resources(aars)


if __name__ == "__main__":
    sys.exit(main())
