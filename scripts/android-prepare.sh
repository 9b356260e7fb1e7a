#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars onto the class path (target/classes), and makes R and
# the resource package (target/resources.ap_) with Debian's aapt, plus the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x

# grantor is built on the support library: Jetifier maps it to AndroidX, as Android's Gradle build does
if [ ! -f $T/aars/grantor.jetified ] || [ $T/aars/grantor.aar -nt $T/aars/grantor.jetified ]; then
  java -cp "$T/jetifier/*" scripts/Jetify.java $T/aars/grantor.aar $T/grantor-jetified.aar
  mv $T/grantor-jetified.aar $T/aars/grantor.aar
  touch $T/aars/grantor.jetified
fi

for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Debian's aapt rejects <id name="x"/> in values
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$T/classes/.aar-$name-$(basename "$jar").stamp"
    if [ ! -f "$stamp" ]; then
      unzip -q -o "$jar" -d $T/classes 'META-INF/*.kotlin_module' '*.class' 2>/dev/null || [ $? -eq 11 ]
      touch "$stamp"
    fi
  done
done

res_args=(-S src/main/res)
packages="com.talbetix.smdd.player_lib"
for dir in $T/aar-x/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages" >/dev/null

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.talbetix.smdd.b_client
PROPS
