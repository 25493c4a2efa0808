#!/bin/bash
# Run by the pom at validate with the AARs' paths: puts their classes into target/classes and links
# src/main/res with their res through Debian's aapt into R sources and the apk that Robolectric reads.
set -e
T=$PWD/target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in "$@"; do
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/"android:lStar"/"android_lStar" format="float"/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$T/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
