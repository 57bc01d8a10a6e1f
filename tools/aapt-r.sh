#!/usr/bin/env bash
# Does at generate-sources what the Android Gradle plugin would do (called by pom.xml):
# 1. unzips each AAR that Maven copied to target/aars/ and puts its classes.jar (and libs/*.jar)
#    on the class path by unzipping them into target/classes (target/test-classes for test-only AARs);
# 2. compiles src/main/res with every AAR's res/ using Debian's aapt: R.java for the app and for each
#    AAR's package (their classes read their own R) into target/generated-sources/r, resources into target/app.ap_;
# 3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
PKG=com.example.administrator.mochaebike
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    case $(basename "$d") in
      androidx.test*) out=$T/test-classes ;;   # Robolectric's own AARs: test class path only
      *) out=$T/classes ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    touch "$d"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
# aapt writes a Manifest.java per package; the first commit has its own (the permission constant)
find "$T/generated-sources/r" -name Manifest.java -delete
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$T/app.ap_"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
  echo "android_custom_package=$PKG"
} > "$T/test-classes/com/android/tools/test_config.properties"
