#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, compiles R and resources.ap_ with Debian's aapt, writes Robolectric's test config
# and the station server's self-signed keystore.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res_args=(-S src/main/res)
packages=()
unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know the <id name="..."/> shorthand
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  return 0
}
for aar in $T/aar/main/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar-x/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package com.dorvanix.unicornradio --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorvanix.unicornradio
PROPS
# The station server's https certificate, trusted by the test JVM and the start command
if [ ! -f $T/station.jks ]; then
  hosts=$(awk '!/^#/ && $2 != "localhost" && NF {printf "%sdns:%s", sep, $2; sep=","}' stubs/hosts)
  keytool -genkeypair -alias station -keyalg RSA -keysize 2048 -validity 3650 -keystore $T/station.jks \
    -storepass changeit -keypass changeit -dname CN=www.chatservice.example -ext "SAN=$hosts" >/dev/null 2>&1
fi
