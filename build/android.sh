#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the classpath) and compiles the app's
# resources with aapt into R sources and target/resources.ap_ for Robolectric.
set -euo pipefail
t=target; res=(-S src/main/res); pkgs=()
unpack() { # $1 = AAR, $2 = classes folder
  d=$t/aars/$(basename "$1" .aar); rm -rf "$d"; mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  return 0
}
for a in $(tr ':' ' ' < $t/main-aars.txt); do unpack "$a" $t/classes; done
for a in $(tr ':' ' ' < $t/test-aars.txt); do grep -q "$a" $t/main-aars.txt || unpack "$a" $t/test-classes; done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
