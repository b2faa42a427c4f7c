#!/bin/sh
# Unpacks each AAR's classes into target/classes and compiles the manifest, the app's res and the AARs' res
# with Debian's aapt into target/res.apk, with R for the app and for each library that reads its own R.
set -e
T=target; GEN=$T/generated-sources/r
rm -rf $T/aar-x $GEN; mkdir -p $T/classes $T/aar-x $GEN
RES=""; PKGS=""
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        sed -i 's/<id /<item type="id" /' "$d"/res/values/*.xml 2>/dev/null || true
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $GEN --extra-packages "${PKGS#:}" -F $T/res.apk
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/res.apk" "$PWD/src/main/AndroidManifest.xml" \
    > $T/classes/com/android/tools/test_config.properties
