#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that copy-dependencies put in
# target/aar (classes into target/classes), compiles the AIDL files and makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/android
mkdir -p "$out" target/classes
res_args=()
packages=()
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o"$out" "$f"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
    -A src/main/assets --extra-packages "$extra" -J "$out" -F target/resources.ap_
