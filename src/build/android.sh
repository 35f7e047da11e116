#!/usr/bin/env bash
# Puts the support library's AARs into the build, as Maven can't: unpacks each AAR, runs Debian's aapt
# over the app's resources and theirs (R for com.ixrelor and for each AAR's package, and the resource
# apk that Robolectric reads), and unpacks their classes into target/classes (test-only AARs into
# target/test-classes).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
res=(-S src/main/res); packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  case "$aar" in */main/*) classes="$t/classes";; *) classes="$t/test-classes";; esac
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  case "$aar" in */main/*)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)");;
  esac
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
