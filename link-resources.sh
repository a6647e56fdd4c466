#!/bin/sh
# Run by Maven once the AARs are in target/aar and target/aar-test: unpacks them, puts their classes
# on the class path and links their resources with Capacitor's, in one aapt run, into
# target/resources.ap_ and an R class for each library package (none for de.calvatia.map).
set -e
cd target
for aar in aar/*.aar aar-test/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in aar/*/classes.jar aar/*/libs/*.jar; do unzip -qo "$jar" -d classes; done
for jar in aar-test/*/classes.jar; do unzip -qo "$jar" -d test-classes; done
# aapt 10 knows neither <id name="x"/> nor the API 31 attribute android:lStar.
find aar -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/' {} +
res="" pakete=""
for dir in aar/*/; do
    [ -d "$dir/res" ] || continue
    res="$res -S $dir/res"
    pakete="$pakete:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J generated-sources/r \
    -S ../node_modules/@capacitor/android/capacitor/src/main/res $res \
    --custom-package com.getcapacitor.android --extra-packages "${pakete#:}"
