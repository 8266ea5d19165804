#!/bin/bash
# Unpacks the AARs onto the class paths, makes R and the resource package with aapt,
# builds the JNI stand-in and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
T=target
PLUGIN_CP=$1
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
unpack() { # aar, class folder
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    mkdir -p "$d/classes"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$d/classes" -x "META-INF/*" 2>/dev/null || true
    # classes built on the old support library are jetified, as Android's build does
    if grep -rqa "android/support/v4/view/NestedScrolling\|android/support/annotation" "$d/classes" && [ ! -d "$d/classes/android/support" ]; then
      java -cp "$PLUGIN_CP" build/Jetify.java "$d/classes"
    fi
    cp -r "$d/classes/." "$2/"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x "META-INF/*" 2>/dev/null || true; done
    if [ -d "$d/res" ]; then # aapt v1 fix-ups
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec perl -0pi -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec perl -0pi -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes; done
RES=(); PKGS=()
for a in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] || continue
  RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$p" = androidx.cardview ] || PKGS+=("$p")
done
IFS=:; EXTRA="${PKGS[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$EXTRA" -F $T/resources.ap_
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
# the local server's TLS key, for www.api.example and test.api.example; the tests' JVM trusts it
[ -f $T/localserver.p12 ] || "$JH/bin/keytool" -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=www.api.example -ext SAN=dns:www.api.example,dns:test.api.example,dns:localhost \
  -keystore $T/localserver.p12 -storetype PKCS12 -storepass localserver -keypass localserver
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libNdkTest.so stubs/ndk/NdkTest.c
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.nornezo.quyue
P
