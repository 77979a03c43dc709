#!/usr/bin/env bash
# Puts the Android libraries' classes on the class path and makes R and the resource apk.
# Run by Maven in generate-sources, after copy-dependencies has put the AARs under target/aars.
# Main AARs are merged into target/classes, test-only AARs into target/aar-test-classes (on the
# tests' class path, where surefire does not look for tests). aapt
# (Debian's) compiles src/main/res with every AAR's res into R.java for the app and for each
# library package that reads its own R, and into target/resources.ap_, which Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/aar-test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar-test-classes
  [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  # The AndroidX copies that Play services bring clash with the support library's resources.
  [ "$out" = "$target/classes" ] && [[ $name != androidx.* ]] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
      && unzip -p "$dir/classes.jar" | grep -aF "${pkg//.//}/R\$" > /dev/null; then
    packages+=("$pkg")
  fi
done
# Firebase reads its config strings through Play services' own R.
packages+=(com.google.android.gms.common)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# The app's sources already hold the Manifest class that aapt makes for the declared permission.
rm -f "$gen/com/fenrino/tipspinzowner/Manifest.java"

cat > "$target/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenrino.tipspinzowner
PROPS
