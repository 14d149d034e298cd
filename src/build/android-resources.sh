#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Needs Debian packages: aapt android-framework-res unzip.
#  1. unpacks the AARs listed by dependency:build-classpath (target/aars-*.txt) into target/aars/<name>/
#  2. extracts their classes.jar (+ libs/*.jar) into target/classes (test-scope AARs: target/test-classes)
#  3. aapt v1 -> target/resources.ap_ and R.java for the app and every library package that has resources
#  4. writes com/android/tools/test_config.properties, which Robolectric reads in binary-resources mode
set -euo pipefail
BASE=$1 TARGET=$2 PKG=$3 FRAMEWORK_RES=$4
AARS=$TARGET/aars R_DIR=$TARGET/generated-sources/r
rm -rf "$AARS" "$R_DIR"
mkdir -p "$AARS" "$R_DIR" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

list() { [ -s "$1" ] && tr ':' '\n' < "$1"; return 0; }   # build-classpath output, one path per line

unpack() { # unpack <aar> <classes-dir>; sets $dir
  dir=$AARS/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=() packages=()
mapfile -t aars < <(list "$TARGET/aars-compile.txt")
for aar in "${aars[@]}"; do   # Maven resolution order; with several -S, aapt lets the first one win
  unpack "$aar" "$TARGET/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 (unlike aapt2) rejects <attr name="android:x" format=".."/> inside <declare-styleable>
    # ("Attribute "android:alpha" has already been defined", constraintlayout 2.x): drop that format.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then   # empty R.txt: the library has no R class to generate
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mapfile -t aars < <(list "$TARGET/aars-test.txt")   # androidx.test AARs that Robolectric depends on
for aar in "${aars[@]}"; do unpack "$aar" "$TARGET/test-classes"; done

# -m: one R.java per package directory; --extra-packages: same ids as the app's R for each library
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -I "$FRAMEWORK_RES" -F "$TARGET/resources.ap_" \
  -J "$R_DIR" --extra-packages "$(IFS=:; echo "${packages[*]}")"

# the app keeps its own Manifest.java (the permission names); aapt's copy would be a duplicate class
rm -f "$R_DIR/${PKG//.//}/Manifest.java"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$PKG
PROPS
