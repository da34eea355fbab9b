#!/bin/bash
# Unpacks the AARs that Maven copied to <target>/aars, mends their resources so that Debian's
# aapt (aapt1) reads them, puts their classes on the class path (<target>/classes) and runs aapt:
# R for the app and every library package, and the resource apk that Robolectric reads.
set -e
T="$1"
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=()
pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
       s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.ap_"
