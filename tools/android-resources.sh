#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources phase; run by exec-maven-plugin).
#
#  1. unpacks every AAR dependency: classes.jar (and libs/*.jar, with their META-INF/*.kotlin_module
#     but no other META-INF) into target/classes
#     (test-only AARs into target/test-classes), res/ kept for aapt;
#  2. rewrites `<id name="x"/>` in AAR values to `<item type="id" name="x"/>` (aapt v1 rejects the former),
#     and drops the format of framework attrs (`<attr format="dimension" name="android:x"/>`) that
#     aapt v1 takes for a second definition;
#  3. builds target/aapt/android-extra.apk: the framework attrs of android-all (API 35) that
#     Debian's framework-res.apk (API 29) lacks (e.g. android:lStar), with their real ids;
#  4. runs aapt v1: R.java for quabevio.melvovio + every extra R package + every AAR package,
#     and the resources APK that Robolectric loads.
#
# Usage: android-resources.sh <basedir> <android-all.jar> <extra R packages, colon separated>
set -euo pipefail

BASE=$1
ANDROID_ALL=$2
EXTRA_PACKAGES=$3
T=$BASE/target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip javap; do
  command -v "$tool" >/dev/null || { echo "android-resources.sh: '$tool' missing (see .ci/run)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-resources.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes" "$T/aapt"

# --- 1. unpack AARs (lists written by dependency:build-classpath) -----------------------------
split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
MAIN_AARS=$(split "$T/aars/main.classpath")
TEST_AARS=$(split "$T/aars/test.classpath" | grep -vxF -f <(echo "$MAIN_AARS"; echo /nonexistent) || true)

RES_DIRS=()
AAR_PACKAGES=()
unpack() { # <aar> <classes dir>
  local aar=$1 classes=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        # kotlinc finds a library's top-level functions (e.g. fragment-ktx's viewModels) through
        # its META-INF/*.kotlin_module
        unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true
      fi
    done
    if [ -d "$dir/res" ]; then # aapt v1 rejects <id name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 |
        xargs -0 -r sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
    touch "$dir/.done"
  fi
  if [ "$classes" = "$T/classes" ]; then
    if [ -d "$dir/res" ]; then RES_DIRS+=("$dir/res"); fi
    AAR_PACKAGES+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for aar in $MAIN_AARS; do unpack "$aar" "$T/classes"; done
for aar in $TEST_AARS; do unpack "$aar" "$T/test-classes"; done

# --- 2. second -I package: framework attrs that framework-res.apk lacks -------------------------
EXTRA_APK=$T/aapt/android-extra.apk
if [ ! -f "$EXTRA_APK" ]; then
  X=$T/aapt/android-extra
  rm -rf "$X"; mkdir -p "$X/res/values"
  aapt dump resources "$FRAMEWORK_RES" | sed -n -E 's#.*spec resource 0x[0-9a-f]+ android:\^?attr(-private)?/([A-Za-z0-9_]+):.*#\2#p' | sort -u > "$X/have.txt"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    javap -cp "$ANDROID_ALL" -constants 'android.R$attr' |
      sed -n -E 's/.*public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);.*/\1 \2/p' |
      while read -r name id; do
        grep -qxF "$name" "$X/have.txt" && continue
        printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
      done
    echo '</resources>'
  } > "$X/res/values/attrs.xml"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$X/AndroidManifest.xml"
  aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -I "$FRAMEWORK_RES" -F "$EXTRA_APK"
fi

# --- 3. aapt: R.java for every package + resources APK ------------------------------------------
PACKAGES=$(printf '%s\n' "${EXTRA_PACKAGES//:/$'\n'}" "${AAR_PACKAGES[@]}" | grep -v '^$' | grep -vx 'quabevio.melvovio' | sort -u | paste -sd: -)
R_DIR=$T/generated-sources/r
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
S_ARGS=(-S "$BASE/src/main/res")
A_ARGS=() # the app's assets go into the resources APK, where Robolectric reads them
if [ -d "$BASE/src/main/assets" ]; then A_ARGS=(-A "$BASE/src/main/assets"); fi
for r in "${RES_DIRS[@]}"; do S_ARGS+=(-S "$r"); done
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -I "$EXTRA_APK" \
  --extra-packages "$PACKAGES" \
  -J "$R_DIR" \
  -F "$T/resources.ap_"
echo "android-resources.sh: $(echo "$MAIN_AARS" | grep -c .) AARs ($(echo "$TEST_AARS" | grep -c . || true) test-only), R for $(echo "$PACKAGES" | tr ':' '\n' | wc -l) extra packages"
