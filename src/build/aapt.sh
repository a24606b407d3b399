#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and target/test-aar (their classes go to
# target/classes and target/test-classes), then links the app's resources with theirs by aapt2,
# making R for the app and for each library that has resources.
set -eu
cd "$(dirname "$0")/../.."
t=$PWD/target
fw=/usr/share/android-framework-res/framework-res.apk

unpack() {
  [ -f "$2/.aars" ] && return
  mkdir -p "$2"
  for a in "$1"/*/*.aar; do
    d=${a%/*}/x
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
  rm -rf "$2/META-INF"; touch "$2/.aars"
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"

mkdir -p "$t/flat" "$t/generated-sources/r"
libs=(); pkgs=()
for d in "$t"/aar/*/x; do
  n=${d%/x}; n=${n##*/}
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    [ -f "$t/flat/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$t/flat/$n.zip"
    libs+=(-R "$t/flat/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f "$t/flat/app.zip"
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" \
  -R "$t/flat/app.zip" -A src/main/assets --java "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o "$t/resources.apk"
