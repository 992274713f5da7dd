#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars (classes onto
# the class path, res/ for aapt), then aapt makes R for the app's packages and the resource package that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
mkdir -p "$t/classes" "$t/aarclasses" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res_args=() asset_args=() pkgs="and.p2l.lib:com.albevex.base:com.albevex.core"
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
    dest=$t/aarclasses
    case "$name" in *.test*) dest=$t/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
[ -d assets ] && asset_args=(-A assets)
cp -r "$t/aarclasses/." "$t/classes/"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M AndroidManifest.xml -S res "${res_args[@]}" \
    "${asset_args[@]}" --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=and.phone2location
EOF
