#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with the target folder: unpacks the AARs that
# maven-dependency-plugin copied into target/aar, puts their classes on the class path, makes R
# and the binary resources with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1 the AAR, $2 where its classes go
    local dir=$aar/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    echo "$dir"
}

res=(-S src/main/res)
packages=()
for file in "$aar"/main/*.aar; do
    dir=$(unpack "$file" "$target/classes")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for file in "$aar"/test/*.aar; do
    [ -f "$aar/main/$(basename "$file")" ] || unpack "$file" "$target/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
EOF
