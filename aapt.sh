#!/bin/bash
# Run by Maven in generate-sources: bash aapt.sh ${project.build.directory}
# Input: target/aar/main/*.aar and target/aar/test/*.aar (copied there by maven-dependency-plugin).
# 1. unzips each AAR to target/aar/<main|test>/<name>/ and unpacks its classes.jar (+ libs/*.jar)
#    into target/classes (main) or target/test-classes (test scope): Maven puts no AAR on a class path;
# 2. aapt-compiles src/main/res + every AAR's res/ into R.java files (target/generated-sources/r)
#    for the app, each AAR's package and com.tencent.imsdk, and into the resource apk target/resources.ap_.
set -euo pipefail
T=$(cd "$1" && pwd)
B=$(cd "$T/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs 'apt-get install -y aapt android-framework-res'" >&2; exit 1
fi

unpack() { # unpack <main|test> <class output dir>
  mkdir -p "$2"
  for f in "$T/aar/$1"/*.aar; do
    if [ ! -f "$f" ]; then continue; fi
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

RES=(-S "$B/src/main/res")   # the app's res/ first: on a duplicate resource the first -S wins
PKGS=com.tencent.imsdk
for d in "$T"/aar/main/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
  PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
