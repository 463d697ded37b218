#!/bin/bash
# Run by pom.xml at generate-sources. Needs: apt-get install aapt android-framework-res unzip
# target/aar/*.aar (copied there by maven-dependency-plugin) -> their classes into target/classes;
# aapt v1 links src/main/res + every AAR's res -> R classes (app + each library package) + target/resources.ap_;
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
T=${1:-$PWD/target}; C=$T/classes; G=$T/gen; APK=$T/resources.ap_
mkdir -p "$C/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=callfilter.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$APK" > "$C/com/android/tools/test_config.properties"
[ -f "$APK" ] && [ -z "$(find pom.xml aar.sh src/main/res src/main/AndroidManifest.xml -newer "$APK")" ] && exit 0
rm -rf "$G"; mkdir -p "$G"; res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$C"; done
  [ -d "$d/res" ] || continue
  # aapt v1 fixups (no-ops for the older set): aapt2's short <id name=x/> tag (lifecycle 2.3, savedstate 1.1),
  # android: attrs re-declared with a format (constraintlayout 2.x), forward @id refs (material 1.3+)
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/;
    s/<attr format="[^"]*" name="android:/<attr name="android:/; s#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$G" -F "$APK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -g:none -d "$C" $(find "$G" -name '*.java')
