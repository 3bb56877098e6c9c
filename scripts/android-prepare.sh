#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class paths, compiles the app's and the libraries'
# resources with Debian's aapt into R classes and a resource apk, and writes Robolectric's
# test_config.properties.
set -euo pipefail
target=$(readlink -f "$1")
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rdir=$target/generated-sources/r
mkdir -p "$unpacked" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

# unpack <aar> <classes dir>
unpack() {
    local aar=$1 out=$unpacked/$(basename "$1" .aar)
    if [ ! -d "$out" ]; then
        unzip -q -o "$aar" -d "$out"
        if [ -d "$out/res" ]; then
            rm -rf "$out"/res/*-v3[1-9]*
            find "$out/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
            find "$out/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        fi
    fi
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2"
    for jar in "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

resources=(-S "$root/src/main/res")
packages=(com.google.android.material)
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar")
    if [ -f "$target/aars/main/$name" ]; then
        unpack "$aar" "$target/classes"
        out=$unpacked/${name%.aar}
        [ -d "$out/res" ] && resources+=(-S "$out/res")
        if [ -s "$out/R.txt" ]; then
            packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    else
        unpack "$aar" "$target/test-classes"
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${resources[@]}" -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.ispringsolutions.mplayer
EOF
