#!/usr/bin/env bash
# Puts the unpacked AARs' classes into target/classes and makes R (for the app and for every
# library package) and the resource package target/app.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aar
mkdir -p target/classes target/generated-sources/r
res=() pkgs=()
for a in "$aars"/*.aar; do
    d="${a%.aar}/"
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        for j in "$d"classes.jar "$d"libs/*.jar; do
            if [ -f "$j" ]; then unzip -qqo "$j" -x 'META-INF/*' -d target/classes; fi
        done
    fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
