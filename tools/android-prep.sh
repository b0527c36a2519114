#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin copied
# every AAR to target/aars/{main,test}/. Does what the Android Gradle plugin would for a unit test:
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (main) or target/test-classes (test-only AARs);
#  2. links app + library resources with Debian's aapt (API 29 framework) into target/resources.ap_
#     and generates the libraries' R classes (target/generated-sources/aapt, compiled by javac);
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
# usage: android-prep.sh <target-dir> <app-package>
set -euo pipefail
T=$1; PKG=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
X=$T/aars/x
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
# inputs unchanged since the last run (AARs, manifest, res, tools): keep its outputs, so javac
# needn't recompile the library R classes on every build
stamp=$(cat "$BASE/pom.xml" "$BASE/tools"/* "$BASE/src/main/AndroidManifest.xml" <(ls -l "$T"/aars/*) \
  <(find "$BASE/src/main/res" "$BASE/src/main/java" -name '*.xml' -o -name R.java | sort | xargs cat) | sha1sum | cut -d' ' -f1)
if [ -f "$T/android-prep.stamp" ] && [ "$(cat "$T/android-prep.stamp")" = "$stamp" ] && [ -f "$T/resources.ap_" ]; then
  echo "android-prep: inputs unchanged, outputs kept"; exit 0
fi
rm -rf "$X" "$T/merged" "$T/aapt-res" "$T/generated-sources/aapt" "$T/resources.ap_"
mkdir -p "$X" "$T/aapt-res" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

# unzip exits 11 when an -x pattern matches nothing: not an error here
unz() { unzip -qq -o "$@" 2>/dev/null || [ $? -eq 11 ]; }

# 1. classes
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$scope/$n
    mkdir -p "$d"
    unz "$aar" -d "$d" -x 'jni/*' 'prefab/*' 'lint.jar'
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class'; fi
    done
  done
done

# 2. resources
res_args=(); pkgs=()
for scope in main test; do
  for d in "$X/$scope"/*/; do
    d=${d%/}; n=$(basename "$d")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      cp -r "$d/res" "$T/aapt-res/$n"
      res_args+=(-S "$T/aapt-res/$n")
    fi
    # a library needs an R class if it declares any resource symbol (R.txt non-empty)
    if [ -n "$p" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
  done
done
# resources that aapt 10 (API 29) cannot link: see tools/aapt-filter.sh
bash "$BASE/tools/aapt-filter.sh" "$T/aapt-res"
# merged manifest: app + every library manifest (Firebase's component registrars live there)
mkdir -p "$T/merged"
python3 "$BASE/tools/merge-manifests.py" "$BASE/src/main/AndroidManifest.xml" "$T/merged/AndroidManifest.xml" \
  $(ls "$X"/main/*/AndroidManifest.xml)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v -x "$PKG" | paste -sd: -)
"$AAPT" package -f --auto-add-overlay \
  -M "$T/merged/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -m -J "$T/generated-sources/aapt" \
  -F "$T/resources.ap_"
# the app's own R is hand-written (src/main/java): check that aapt agrees with it, then drop aapt's
# (the same for every other hand-written R.java under src/main/java, e.g. androidx/viewpager)
for hand in $(cd "$BASE/src/main/java" && find . -name R.java | sed 's#^\./##'); do
  gen=$T/generated-sources/aapt/$hand; hand=$BASE/src/main/java/$hand
  [ -f "$gen" ] || continue
  python3 - "$hand" "$gen" <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and cls != 'styleable': out[f'{cls}.{m.group(1)}'] = int(m.group(2), 16)
    return out
hand, gen = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{k}: R.java {hand[k]:#x} but resources.ap_ {gen.get(k, 0):#x}' for k in hand if gen.get(k) != hand[k]]
if bad:
    sys.exit('hand-written R.java disagrees with aapt (pin the id in res/values/public.xml):\n  ' + '\n  '.join(bad))
print(f'hand-written R.java: {len(hand)} ids agree with aapt')
PY
  rm -f "$gen"
done

# 3. Robolectric: binary resources, as the Android Gradle plugin's unit-test config would name them
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/merged/AndroidManifest.xml
android_custom_package=$PKG
PROPS
echo "$stamp" > "$T/android-prep.stamp"
echo "android-prep: $(ls "$T/aars/main" | wc -l) main AARs, $(ls "$T/aars/test" | wc -l) test AARs, ${#res_args[@]}/2 res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) library R packages"
