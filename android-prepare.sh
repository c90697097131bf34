#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) in the project directory, after
# maven-dependency-plugin has copied every resolved AAR to target/aar/compile/ or target/aar/test/.
#  1. Puts each AAR's classes.jar (and libs/*.jar) on the class path by unpacking it into
#     target/classes (AARs of test scope, e.g. androidx.test:monitor: into target/test-classes).
#  2. Runs aapt over src/main/res plus every compile-scope AAR's res/: R.java for the app and for each
#     AAR package whose classes use their own R goes to target/generated-sources/r, and the binary
#     resource APK that Robolectric reads (test_config.properties) to target/app-res.apk.
#  3. Creates the self-signed TLS keystore of the backend stand-in (stubs/server), target/test-tls.p12,
#     for every host name that stubs/hosts maps to this machine; tests use it as their trust store too.
set -eu
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r $T/classes $T/test-classes

res=() packages=()
for aar in $T/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  out=$T/classes
  case "$aar" in $T/aar/test/*) out=$T/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $out; fi
  done
  [ $out = $T/classes ] || continue
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$"; then packages+=("$pkg"); fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
echo "aapt ${extra[*]}"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk "${extra[@]}" \
  -J $T/generated-sources/r -F $T/app-res.apk

if [ ! -f $T/test-tls.p12 ]; then
  keytool -genkeypair -keystore $T/test-tls.p12 -storetype PKCS12 -storepass changeit \
    -alias api -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=apis.company.example -ext SAN=$(awk '{print "dns:" $2}' stubs/hosts | paste -sd,) 2>/dev/null
fi
