#!/usr/bin/env python3
"""Prepares what Maven can't do for an Android build, before `mvn` runs.

1. Maven, with its own settings, fetches the POM of each artifact that pom.xml names and each AAR
   among them into the local Maven repository; the script reads them there and installs an AAR's
   classes.jar as the jar of the same coordinates (registered as locally installed), so that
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
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
LOCAL = os.environ.get("MAVEN_LOCAL", os.path.expanduser("~/.m2/repository"))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
POM = "{http://maven.apache.org/POM/4.0.0}"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def base(group, artifact, version):
    return f"{group.replace('.', '/')}/{artifact}/{version}/{artifact}-{version}"


def maven_fetch(artifacts, extension):
    """Has Maven copy each artifact missing from the local repository there, in one run."""
    missing = [c for c in artifacts if not os.path.exists(os.path.join(LOCAL, base(*c) + "." + extension))]
    if not missing:
        return
    items = "".join(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                    f"<type>{extension}</type></artifactItem>" for g, a, v in missing)
    folder = os.path.join(TARGET, "prepare")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "pom.xml"), "w") as out:
        out.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                  "<groupId>prepare</groupId><artifactId>prepare</artifactId><version>1</version>"
                  "<packaging>pom</packaging><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId>"
                  f"<version>3.8.1</version><configuration><artifactItems>{items}</artifactItems>"
                  "</configuration></plugin></plugins></build></project>")
    subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(folder, "pom.xml"), "dependency:copy",
                    f"-Dmaven.repo.local={LOCAL}"], check=True)


def read(file):
    with open(os.path.join(LOCAL, file), "rb") as f:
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
    """Returns the unpacked AAR's folder."""
    file = os.path.join(LOCAL, base(group, artifact, version))
    folder = os.path.dirname(file)
    jar = file + ".jar"
    aar = zipfile.ZipFile(file + ".aar")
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
    artifacts = list(pom_dependencies())
    maven_fetch(artifacts, "pom")
    artifacts = [c for c in artifacts if b"<packaging>aar</packaging>" in read(base(*c) + ".pom")]
    maven_fetch(artifacts, "aar")
    aars = [install_aar(*coords) for coords in artifacts]
    link_resources(aars)


if __name__ == "__main__":
    sys.exit(main())
