#!/bin/sh
# Run by Maven (generate-sources) with the project folder: unzips the AARs that Maven copied to
# target/aars and target/test-aars, puts their classes on the class paths, makes R and the
# resource table with Debian's aapt, and tells Robolectric where that table is.
set -eu
cd "$1"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=cewp.knexis.com.cewp
STUB_PKGS="com.lapism.searchview"   # stubs/ code with resources of its own in stubs/res

command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

for a in $T/aars/*.aar $T/test-aars/*.aar; do
  if [ -f "$a" ]; then rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; fi
done
mkdir -p $T/classes $T/test-classes
for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
done
for j in $T/test-aars/*/classes.jar $T/test-aars/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d $T/test-classes; fi
done

set -- -S src/main/res -S stubs/res
pkgs=$STUB_PKGS
for d in $T/aars/*/; do
  if [ -d "${d}res" ]; then set -- "$@" -S "${d}res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  case ":$pkgs:" in *":$p:"*) ;; *) if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi ;; esac
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs" "$@"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
