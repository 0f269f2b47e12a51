#!/bin/bash
# Run by Maven: unpacks the AARs in target/aars, puts their classes on the class path, links the app's and
# their resources with aapt (R classes, resources.ap_) and tells Robolectric where they are.
set -e
cd target
S=""; P=com.bridatec.base
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "$P" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$(cd .. && pwd)/src/main/AndroidManifest.xml" \
  "$(pwd)/resources.ap_" > test-classes/com/android/tools/test_config.properties
