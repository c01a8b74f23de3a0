#!/bin/bash
# Called by maven-antrun-plugin (generate-sources) with the project basedir.
# 1) AAR classes.jar (+libs/*.jar) -> target/classes (main) or target/test-classes (test-only AARs)
# 2) aapt2: R.java for every AAR package (--extra-packages), resources.ap_ (binary resources for Robolectric);
#    the app keeps its hand-written src/main/java/.../R.java, whose ids res/values/public.xml fixes
# 3) target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$(cd "$1" && pwd); T=$B/target
FRAMEWORK=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"
# explode each .aar into target/aar/<scope>/x/<name>/
for s in main test; do for a in "$T/aar/$s"/*.aar; do [ -f "$a" ] || continue; n=$(basename "$a" .aar)
  [ $s = test ] && [ -f "$T/aar/main/$n.aar" ] && continue   # excludeScope=compile does not filter: drop main AARs here
  mkdir -p "$T/aar/$s/x/$n"
  unzip -qo "$a" -d "$T/aar/$s/x/$n" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]; done; done
# Debian's framework-res.apk is API 29: drop what needs API 31+ (android:lStar in androidx.core; res/*-v31+ dirs, e.g. core-splashscreen values-v31)
if [ -z "${ANDROID_JAR:-}" ]; then
  for d in "$T"/aar/*/x/*/res; do
    rm -rf "$d"/*-v3[1-9] "$d"/*-v3[1-9]-*
    sed -i '/<attr name="android:lStar"\/>/d' "$d"/values/values.xml 2>/dev/null || true
  done
fi
unz() { for d in "$1"/x/*/; do for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done; done; }
unz "$T/aar/main" "$T/classes"
unz "$T/aar/test" "$T/test-classes"
# aapt2 (aapt1 rejects the <id name=".."/> tag used by androidx values.xml: "Found tag id where item is expected")
C=$T/aapt2; rm -rf "$C"; mkdir -p "$C"
OVL=(); PKGS=(); i=0
for d in "$T"/aar/main/x/*/ "$T"/aar/test/x/*/; do
  [ -d "$d" ] || continue
  if [ -d "${d}res" ]; then i=$((i+1)); f=$C/lib$(printf %03d $i).zip
    aapt2 compile --dir "${d}res" -o "$f"; OVL+=(-R "$f"); fi
  if [ -s "${d}R.txt" ] || [ -d "${d}res" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir "$B/src/main/res" -o "$C/app.zip"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt2 link -I "$FRAMEWORK" --manifest "$B/src/main/AndroidManifest.xml" --auto-add-overlay \
  --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
  "${OVL[@]}" -R "$C/app.zip" --java "$T/generated-sources/aapt" --extra-packages "$EXTRA" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
P
APP=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
rm -f "$T/generated-sources/aapt/${APP//.//}/R.java"
echo "build-res: $i AAR res dirs, $(echo "$EXTRA" | tr : '\n' | wc -l) R packages"
