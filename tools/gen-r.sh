#!/usr/bin/env bash
# Phase "generate-sources" (after maven-dependency-plugin copied the .aar files):
#  1. aapt: R.java for the app package + every AAR package (--extra-packages), written
#     into target/staged-src, and the compiled resource table target/aapt/resources.ap_
#  2. the AARs' classes.jar (+ libs/*.jar) unzipped into target/aar-classes (+ copy in
#     target/classes) and, for test-only AARs such as androidx.test:monitor,
#     target/aar-test-classes (+ target/test-classes): Maven puts no AAR on a class path
#  3. target/test-classes/com/android/tools/test_config.properties, which Robolectric
#     reads to find the manifest, resources.ap_ and the R package (what AGP writes)
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
T=$BASE/target
APP_PKG=${APP_PKG:-com.dalronia.saleshelper}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$T/staged-src
OUT=$T/aapt

command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "[gen-r] needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# target/Android/data: java.io.tmpdir of the tests and the start command (pom.xml)
mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools" "$T/Android/data"

# ---- 0. unzip the .aar files copied by maven-dependency-plugin -----------------------
unzip_aars() {  # $1 = dir of .aar files (repository layout), $2 = destination, $3 = dir whose AARs to skip
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  while IFS= read -r a; do
    rel=${a#$1/}
    [ -n "${3:-}" ] && [ -f "$3/$rel" ] && continue
    d="$2/${rel%.aar}"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
  done < <(find "$1" -name '*.aar' | LC_ALL=C sort)
}
unzip_aars "$T/aar-files" "$T/aar"
# the test copy holds every AAR (excludeScope=compile does not drop them): keep test-only ones
unzip_aars "$T/aar-test-files" "$T/aar-test" "$T/aar-files"

# aapt 1 (Debian, Android 10) predates some syntax that newer AARs (built with aapt2) use:
#   <id name="x"/>                       -> <item type="id" name="x"/>
#   <attr format="..." name="android:y"/> -> <attr name="android:y"/>   ("already been defined")
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
#   forward references "@id/x" before android:id="@+id/x" in the same file -> "@+id/x"
find "$T/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

# ---- 1. resources --------------------------------------------------------------
res_args=()
[ -d "$RES" ] && res_args+=(-S "$RES")            # app first: it overrides libraries
pkgs=()
while IFS= read -r m; do
  d=$(dirname "$m")
  pkg=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done < <(find "$T/aar" -name AndroidManifest.xml 2>/dev/null | LC_ALL=C sort)

# library-like packages of the app's own sources that read resources through their own R
pkgs+=(org.feezu.liuli.timeselector)
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd:)"); fi
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

rm -f "$OUT/resources.ap_"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK_RES" \
  -J "$GEN" "${extra[@]}" -F "$OUT/resources.ap_"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
echo "[gen-r] R for $APP_PKG + ${#pkgs[@]} library packages; $(( ${#res_args[@]} / 2 )) res dirs"

# ---- 2. AAR classes onto the class path -------------------------------------------
# Unzipped into target/aar-classes (kotlinc gets that dir explicitly: kotlinc does not resolve
# nested classes from its own -d output dir) and hard-linked into target/classes (javac,
# surefire and exec see that). Test-only AARs likewise: aar-test-classes -> test-classes.
unpack_classes() {  # $1 = unpacked-AAR root, $2 = class dir to fill, $3 = output dir to mirror into
  local n=0
  rm -rf "$2"; mkdir -p "$2" "$3"
  while IFS= read -r j; do
    [ "$(stat -c %s "$j")" -gt 100 ] || continue   # an empty classes.jar (bugly) makes unzip fail
    unzip -qo "$j" -d "$2"
    n=$((n+1))
  done < <(find "$1" \( -name classes.jar -o -path '*/libs/*.jar' \) 2>/dev/null | LC_ALL=C sort)
  rm -f "$2/META-INF/MANIFEST.MF"
  cp -alf "$2/." "$3/" 2>/dev/null || cp -rf "$2/." "$3/"
  echo "[gen-r] $n AAR jars -> ${2#$BASE/} (+ ${3#$BASE/})"
}
unpack_classes "$T/aar" "$T/aar-classes" "$T/classes"
unpack_classes "$T/aar-test" "$T/aar-test-classes" "$T/test-classes"

# ---- 3. Robolectric test config -----------------------------------------------------
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
