#!/bin/bash
# Developer aid: compiles the given Java files (and what they reference from src/main/java and
# stubs/java) against the unpacked libraries, with a fresh R, into a temporary folder.
# Needs one earlier `mvn generate-sources` (target/aar, target/classes).
# Usage: bash build/check.sh path/to/A.java [more.java ...]
set -e
cd "$(dirname "$0")/.."
tmp=$(mktemp -d); mkdir -p "$tmp/r"
res=()
for d in target/aar/*/res; do res+=(-S "$d"); done
pkgs=$(for m in target/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$tmp/r" --extra-packages "$pkgs" >/dev/null
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp="target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)"
javac -nowarn -Xmaxerrs 500 -d "$tmp/out" -cp "$cp" -sourcepath "src/main/java:stubs/java:src/test/java:$tmp/r" "$@" 2>&1 | grep -v '^Note:' || true
rm -rf "$tmp"
