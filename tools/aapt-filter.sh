#!/usr/bin/env bash
# Drops AAR resources that Debian's aapt 10 cannot link against the API 29 framework-res.apk.
set -euo pipefail
R=$1
n=0
# aapt2-only shorthand <id name="x"/> -> <item name="x" type="id"/>
while IFS= read -r f; do
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' "$f"; n=$((n+1))
done < <(grep -rl '<id name=' "$R" --include='*.xml' || true)
echo "aapt-filter: rewrote <id/> in $n files"
# framework attributes newer than API 29 (aapt links against Android 10's framework-res.apk):
# drop their uses (declare-styleable entries, XML attributes, style items)
NEW_ANDROID_ATTRS=${NEW_ANDROID_ATTRS:-"lStar"}
for a in $NEW_ANDROID_ATTRS; do
  while IFS= read -r f; do
    sed -i -E \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>##g" \
      -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" \
      -e "s#<item name=\"android:$a\">[^<]*</item>##g" "$f"
    echo "aapt-filter: dropped android:$a from ${f#$R/}"
  done < <(grep -rl "android:$a\\b" "$R" --include='*.xml' || true)
done
