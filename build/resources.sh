#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, gathers their classes into target/aar-classes,
# and runs aapt over the app's resources and theirs: R for every package the code imports, and
# target/resources.ap_ with the test config that Robolectric reads.
set -euo pipefail
base=$1; target=$2
aars=$target/aar; classes=$target/aar-classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    touch "$dir"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# R packages that the project's own code imports beside com.valvirex.android
packages+=(com.jalrovik.common com.jalrovik.push com.jalrovik.net com.valvirex.core android.mobileapp.utils lc.com.wup)
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -0 pcm --custom-package com.valvirex.android -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valvirex.android
CFG
# The tests' JVM trusts the cloud stand-in's CA, the one the app ships in assets, as a device's system store trusts
# the real cloud's: the clients built on the system trust (GeneralHttpManager) reach the stand-in too.
ca=$base/src/main/assets/cfca-chain.pem
if [ ! "$target/truststore.p12" -nt "$ca" ]; then
  rm -f "$target/truststore.p12"
  keytool -importcert -noprompt -alias stand-in-ca -file "$ca" -keystore "$target/truststore.p12" \
    -storetype PKCS12 -storepass stand-in >/dev/null
fi
