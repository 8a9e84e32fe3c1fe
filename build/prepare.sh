#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, compiles the app's and the libraries' resources
# with Debian's aapt into R classes and a resource package, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/tmp" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools" src/main/assets
cp=() res=() pkgs=()
for f in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && cp+=("$PWD/$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && cp+=("$PWD/$j"); done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
(IFS=:; printf '%s' "${cp[*]}") > "$t/aar.classpath"
stamp="$t/aapt.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$t/aars" -newer "$stamp" | head -1)" ]; then
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -A src/main/assets \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/app-res.apk"
  touch "$stamp"
fi
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garvilio.audiotodo
PROPS
