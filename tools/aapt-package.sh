#!/usr/bin/env bash
# Compiles the app's res/ together with every unpacked AAR's res/ into one resources apk
# and generates R.java for the app package and for each library package.
# Usage: aapt-package.sh <project basedir> <unpacked aar dir> <build dir>
set -euo pipefail
base=$1 aars=$2 build=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }

res_args=(-S "$base/src/main/res")   # first -S wins over the library overlays
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen="$build/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$build/resources.ap_"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for the app + $extra"
