#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and runs Debian's aapt once:
# R.java for the app and every library package with resources, plus the resource apk Robolectric loads.
# Usage: android-res.sh BASEDIR TARGET FRAMEWORK_RES_APK APP_PACKAGE   (env JETIFY_AARS: AARs to rewrite to androidx)
set -euo pipefail
base=$1; target=$2; framework=$3; pkg=$4
aar=$target/aar; out=$target/android; gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes"
exec 9>"$target/.android-res.lock"; flock 9

inputs=$( { cat "$aar/aars.txt" "$base/src/main/AndroidManifest.xml" "$0" "$base/src/build/Jetify.java";
            find "$base/src/main/res" "$base/src/main/assets" -type f -printf '%P %T@ %s\n' 2>/dev/null | sort || true; } | md5sum | cut -d' ' -f1)
if [ -f "$out/stamp" ] && [ "$(cat "$out/stamp")" = "$inputs" ] && [ -f "$out/resources.ap_" ]; then
  echo "android-res: up to date"; exit 0
fi
aarset=$(grep -o '[^ ]*:aar:[^ ]*' "$aar/aars.txt" | sort | md5sum | cut -d' ' -f1)
if [ -f "$out/aarset" ] && [ "$(cat "$out/aarset")" != "$aarset" ]; then
  rm -rf "$target/classes"/* "$target/test-classes"/*
fi

unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

sres=(-S "$base/src/main/res"); assets=(); extra=()
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
while read -r line; do
  spec=$(echo "$line" | grep -o '[^ ]*:aar:[^ ]*' || true)
  [ -n "$spec" ] || continue
  IFS=: read -r g a _t _v scope <<<"${spec%% *}"
  scope=${scope%%[^a-z]*}
  dir=$aar/$g.$a
  rm -rf "$dir"; mkdir -p "$dir"; unpack "$aar/$g.$a.aar" "$dir"
  case " ${JETIFY_AARS:-} " in *" $g.$a "*)
    java -cp "$target/asm/asm.jar:$target/asm/asm-commons.jar" "$base/src/build/Jetify.java" "$dir" ;; esac
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unpack "$jar" "$dest"
  done
  rm -rf "$dest/META-INF"
  hasres=no
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then sres+=(-S "$dir/res"); hasres=yes; fi
  [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && assets+=(-A "$dir/assets")
  if [ "$scope" != test ] && { [ $hasres = yes ] || [ -s "$dir/R.txt" ]; }; then
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    extra+=("$p")
  fi
done < "$aar/aars.txt"

sed "s/\${applicationId}/$pkg/g" "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -I "$framework" "${sres[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$gen" -F "$out/resources.ap_"
echo "$aarset" > "$out/aarset"; echo "$inputs" > "$out/stamp"
echo "android-res: R for $pkg and ${#extra[@]} library packages, $out/resources.ap_"
