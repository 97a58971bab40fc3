#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their classes.jar on the
# class path (main AARs into classes/, test-only AARs into test-classes/), runs Debian's aapt over the app's and
# the AARs' resources to make the R classes and the resources apk, and writes the test_config.properties that
# tells Robolectric where they are.
set -euo pipefail
BUILD=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/generated-sources/r" "$BUILD/aar"
RES=()
PKGS=(cn.galdetix.acommon com.vector.update_app)
for scope in main test; do
    dest=$BUILD/classes
    [ "$scope" = test ] && dest=$BUILD/test-classes
    for aar in "$BUILD"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$BUILD/aars/main/$name.aar" ] && continue
        dir=$BUILD/aar/$name
        if [ ! -e "$dest/.aar-$name" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] || continue
                unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]
            done
            touch "$dest/.aar-$name"
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES+=(-S "$dir/res")
            PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
    -J "$BUILD/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$BUILD/resources.apk"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$BUILD" && pwd)/resources.apk
android_merged_assets=$ROOT/src/main/assets
android_custom_package=cn.galdetix.amain
PROPS
