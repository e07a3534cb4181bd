#!/bin/bash
# Compiles the app's resources with those of every unpacked AAR: R.java for the app, for com.example.customView and for
# each library package, and the resource APK that Robolectric loads (named in test_config.properties).
set -e
cd "$(dirname "$0")"
t=${1:-$PWD/target}; mkdir -p $t/generated-sources/r $t/classes/com/android/tools
res=(); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  # The old support-library AARs are there for Glide 3's classes only: their resources would clash with AndroidX's.
  case ${d##*/} in support-fragment|support-compat|viewmodel) continue;; esac
  # aapt 1 knows no <id> element: write it as <item type="id">; Debian's framework-res (API 29) lacks android:lStar.
  [ -d "$d/res" ] && { sed -i '/<attr name="android:lStar"\/>/d' "$d"/res/values*/*.xml 2>/dev/null || true
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml 2>/dev/null || true; res+=(-S "$d/res"); }
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
pk+=(com.example.customView)
extra=$(IFS=:; echo "${pk[*]}")
as=(); [ -d src/main/assets ] && as=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${as[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_custom_package=com.dalvonor.healthy
P
