#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and makes R classes and the resource apk
# with Debian's aapt, for the JVM build and Robolectric (see README.md).
set -euo pipefail
T=${1:-target}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" || [ $? = 11 ]; fi
    # aapt (v1) reads neither <id name=".."/> in values nor android:lStar
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} + 2>/dev/null || true
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
# Debian's framework-res predates foregroundServiceType="systemExempted": aapt gets the manifest without it.
# Tests also host Compose content in ComponentActivity, which ui-test-manifest declares; Robolectric
# reads activities from this apk's manifest.
sed -e '/foregroundServiceType/d' \
  -e 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
  src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -J "$T/generated-sources/r" \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_manifest=$(realpath "$T")/AndroidManifest.xml
android_custom_package=com.galberen.vpn
PROPS
