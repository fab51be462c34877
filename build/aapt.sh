#!/bin/sh
# Makes R (com.syrelio and the SDK packages) and the resources apk with Debian's aapt, and puts the classes of
# every AAR dependency on the class path.
# usage: aapt.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK EXTRA_PACKAGES(colon separated)
set -eu
BASE=$1; T=$2; FW=$3; EXTRA=$4
R_DIR=$T/generated-sources/r
mkdir -p "$R_DIR" "$T/classes"
RES="-S $BASE/src/main/res"
PKGS="$EXTRA"
if [ -d "$T/aar-files" ]; then
  for a in "$T"/aar-files/*.aar; do
    n=$(basename "$a" .aar); [ -d "$T/aars/$n" ] || { mkdir -p "$T/aars/$n"; unzip -q -o "$a" -d "$T/aars/$n"; }
    # Debian aapt (framework-res API 29) compatibility patches for newer AARs
    for f in $(grep -rlE '<id name=|android:lStar' "$T/aars/$n/res" 2>/dev/null); do
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"[[:space:]]*\/>/d; s/ android:lStar="[^"]*"//g' "$f"
    done
  done
  for d in "$T"/aars/*/; do
    d=${d%/}
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*')
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -q -o "$j" -x 'META-INF/*'); done; fi
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  done
fi
exec aapt package -f -m --auto-add-overlay --no-version-vectors -J "$R_DIR" -M "$BASE/src/main/AndroidManifest.xml" $RES \
  -I "$FW" --extra-packages "$PKGS" -F "$T/resources.ap_"
