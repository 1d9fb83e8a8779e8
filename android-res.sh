#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into $1/aar, puts their classes into $1/classes, links their res and the app's with Debian's aapt
# into R classes ($1/generated-sources/r) and a resource APK ($1/zentts.ap_), and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=$(cd "$1" && pwd)
FRAMEWORK=$2
APP=$(pwd)
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/assets"

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # Debian's aapt refuses three forms these AARs use: rewrite the unpacked copies.
      grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
      grep -rlE '<attr [^>]*name="android:' "$d/res" | xargs -r sed -i -E 's/(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g; s/(<attr )format="[^"]*" ([^>]*name="android:)/\1\2/g' || true
      grep -rl '="@id/' "$d/res" --include='*.xml' | grep '/layout' | xargs -r sed -i 's#="@id/#="@+id/#g' || true
    fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
[ -d "$APP/src/main/assets" ] && cp -r "$APP/src/main/assets/." "$T/assets/"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$APP/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$APP/src/main/res" "${res[@]}" -A "$T/assets" -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/zentts.ap_"
# the app ships its own androidx.cardview.R
rm -rf "$T/generated-sources/r/androidx/cardview"

mkdir -p "$T/generated-test-resources/com/android/tools"
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/zentts.ap_
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_custom_package=paket.zentts
EOF
