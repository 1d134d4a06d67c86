#!/usr/bin/env bash
# Compiles src/main/res and the AARs' resources with Debian's aapt against the platform's
# framework-res.apk: R classes for the app, the R packages the code imports and each AAR's
# package go to target/generated-sources/r; the resource package that Robolectric reads goes to
# target/resources.ap_, named by target/test-classes/com/android/tools/test_config.properties.
# The classes.jar (and libs/*.jar) of each AAR are taken into target/classes, which is on the
# compile and test class paths: Maven puts no AAR on a class path.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
# R packages that the first commit's code imports, beside the app's own com.dalvotix.client
packages=(com.example.app com.zaltatro.coolshot.res com.example.svedit com.zaltatro.res com.example.res
  com.example.materialselection com.zaltatro.framework cn.carbs.android.gregorianlunarcalendar.library
  com.zaltatro.tools.qrcodescanlib com.example.sveditor com.zaltatro.coolshot.videorecordlib
  com.zaltatro.cx.common.push.library com.zaltatro.resource com.zaltatro.shortvideo
  com.bravenor.kugouthirdpartlogin com.example.songkailiu.tmethirdpartlogin com.bravenor.ringthirdpartlogin)
res=(-S "$root/src/main/res")
# the AARs that the copy-aars execution put in target/aars and target/aar-test
for file in "$target"/aars/*.aar "$target"/aar-test/*.aar; do
  dir=${file%.aar}
  [ "$file" -nt "$dir" ] || continue
  rm -rf "$dir" && unzip -q -o "$file" -d "$dir"
done
for aar in "$target"/aars/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -s "$jar" ] && { unzip -qq -o "$jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true; }
  done
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/empty-sourcepath" "$target/test-classes/com/android/tools"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# the night skin (assets/skin/NightMode.skin, which SkinManager copies and loads): a resource-only
# package built from build/skin, put beside a copy of src/main/assets that the app package takes
rm -rf "$target/assets" && mkdir -p "$target/assets/skin"
[ -d "$root/src/main/assets" ] && cp -R "$root/src/main/assets/." "$target/assets/"
aapt package -f -M "$root/build/skin/AndroidManifest.xml" -S "$root/build/skin/res" -I "$framework" \
  -F "$target/assets/skin/NightMode.skin"
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dalvotix.client
PROPS
