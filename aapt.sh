#!/usr/bin/env bash
# The resource step of the Maven build (pom.xml, generate-sources): unpacks each AAR's classes into
# the class folder, compiles the AARs' res/ and src/main/res with aapt2, links them into one
# resources.ap_ and R.java for the manifest package, each AAR package and com.lanmedor.sdk, and
# writes Robolectric's test_config.properties. Argument: the build folder.
set -euo pipefail
cd "$(dirname "$0")"
T=$(realpath -m "$1")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
packages=com.lanmedor.sdk
links=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    fi
    touch "$dir/.done"
  fi
  if [ -f "$T/flat/$name.zip" ]; then
    links+=(-R "$T/flat/$name.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done
rm -f "$T/flat/app.zip"
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
  links+=(-R "$T/flat/app.zip")
fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" --java "$T/generated-sources/r" --extra-packages "$packages"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.telbeza.lonestar
PROPS
