#!/usr/bin/env bash
# Build step without Gradle: unpacks the AAR and apklib dependencies that maven-dependency-plugin
# copied to target/aars, puts their classes into target/classes, takes the two viewpagerindicator
# sources the app uses, and runs Debian's aapt to make R (app and libraries) and the resource
# package that Robolectric loads.
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/libs" "$t/generated-sources/r" "$t/generated-sources/apklib"
mkdir -p "$t/libs" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" \
  "$t/generated-sources/apklib/com/viewpagerindicator"
res=(-S "$base/src/main/res")
pkgs=()
for a in "$t"/aars/*.aar "$t"/aars/*.apklib; do
  n=$(basename "$a"); d=$t/libs/${n%.*}
  unzip -qo "$a" -d "$d"
  if [ "${n##*.}" = aar ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ "${n##*.}" = apklib ]; then
    # Only its sources; its libs/ holds an old support library that must not shadow 25.3.1.
    for s in CirclePageIndicator PageIndicator; do
      cp "$d/src/com/viewpagerindicator/$s.java" "$t/generated-sources/apklib/com/viewpagerindicator/"
    done
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=cn.raltazo.icareclient
PROPS
