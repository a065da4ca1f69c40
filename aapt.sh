#!/usr/bin/env bash
# Makes R.java for the app and each AAR/apklib, the resource APK Robolectric reads, and puts the
# AARs' classes on the class path. Called by Maven in generate-sources with the AAR/apklib paths.
set -euo pipefail
gen=target/generated-sources
rm -rf target/aar "$gen/r" "$gen/apklib"
mkdir -p target/aar "$gen/r" "$gen/apklib" target/classes src/main/assets
res=() pkgs=()
IFS=: read -ra files <<< "${1:-}"
for f in "${files[@]}"; do
    d=target/aar/$(basename "$f")
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    if [[ $f == *.apklib ]]; then
        cp -r "$d"/src/* "$gen/apklib/"
    elif [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    ${extra:+--extra-packages "$extra"} -J "$gen/r" -F target/resources.ap_
