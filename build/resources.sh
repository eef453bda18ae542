#!/bin/bash
# Puts the Android libraries' classes on the build's class path and makes R for the app and its
# libraries with aapt, as the Android build would. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
X=$T/aars/exploded
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

res_args=(-S src/main/res)
packages=()
for scope in main test; do
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    d=$X/$name
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$dest"; done
    # support-compat's resources clash with androidx core's: only its classes are used.
    [ $scope = main ] && [ -d "$d/res" ] && [[ $name != support-compat-* ]] || continue
    # aapt v1 does not know some newer resource syntax; rewrite it in the exploded copy.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<macro [^>]*>[^<]*</macro>##g' -e 's#<attr format="[a-z|]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done

aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

# The libraries' R classes reuse the app's ids: each inner class extends the app R's.
R=$T/generated-sources/r/com/dratelio/android/R.java
sed -i 's/public static final class/public static class/' "$R"
inner=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = com.dratelio.android ] && continue
  dir=$T/generated-sources/r/${p//.//}
  mkdir -p "$dir"
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $inner; do echo "  public static final class $c extends com.dratelio.android.R.$c {}"; done
    echo "}"
  } > "$dir/R.java"
done

# Robolectric finds the app's resources through this file.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.dratelio.android
EOF
