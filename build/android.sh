#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources phase):
#  1. unpacks every AAR that Maven copied into target/aar: its classes go into target/classes (target/test-classes for
#     the test libraries), its res/ is rewritten where Debian's aapt (framework API 29) can't read it;
#  2. runs aapt once over src/main/res and every library's res/, generating R for the app and for each library package,
#     and the resource package that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where that package and the manifest are.
# Usage: android.sh <build directory> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
test_libs=" monitor espresso-idling-resource "

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest="$target/classes"
  [[ "$test_libs" == *" $name "* ]] && dest="$target/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  [ -d "$dir/res" ] || continue
  # Resource folders qualified for API 30 and above need a newer framework than aapt's.
  find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
  # Attributes and forms that this aapt does not know (see SCOPE.md, "Build facts").
  find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<attr name="android:lStar"[^>]*\/>//g' \
    -e 's/<attr name="(android:[A-Za-z]+)" format="[^"]*"/<attr name="\1"/g' \
    -e 's/<attr format="[^"]*" name="(android:[A-Za-z]+)"/<attr name="\1"/g' \
    -e 's/<id name="([^"]+)"\/>/<item type="id" name="\1"\/>/g'
  find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's/"@id\//"@+id\//g'
  res_args+=(-S "$dir/res")
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.drabevan.screen
EOF
