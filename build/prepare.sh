#!/usr/bin/env bash
# Copies src/main/java, less the files left out of the build (build/excluded-sources.txt),
# to target/src-main, then links the app's resources with those of its AAR dependencies into
# R.java (one R class per package the code names) and a resource APK for Robolectric.
set -eu
out=target; S=(); pk=()
rm -rf $out/src-main; mkdir -p $out/src-main $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
cp -r src/main/java/. $out/src-main/
grep -v '^\s*\(#\|$\)' build/excluded-sources.txt | while read -r f; do rm -f "$out/src-main/$f"; done
# R classes handwritten in the tree: aapt makes none for their packages
own=$(find $out/src-main -name R.java | sed "s|$out/src-main/||; s|/R.java||; s|/|.|g")
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out/classes -x 'META-INF/*'
  # the old support library (used by ARouter for its classes only) repeats AndroidX core's attributes: link no res of it
  if [ -d "$d/res" ] && [[ $d != */support-* ]]; then S+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
pk+=($(grep -v '^\s*\(#\|$\)' build/r-packages.txt))
pk=($(printf '%s\n' "${pk[@]}" | grep -vxF -f <(printf '%s\n' $own com.netease.android.cloudgame) | sort -u))
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.netease.android.cloudgame
P
