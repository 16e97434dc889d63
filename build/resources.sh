#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). It
#  1. copies src/main/java to target/built-src, less the first-commit files listed in not-built.txt;
#  2. unpacks the AARs that the dependency plugin copied to target/aar: classes.jar into target/classes, res/ kept;
#  3. compiles src/main/res and the AARs' res with Debian's aapt into target/resources.ap_ and writes the R classes
#     of the app and of every package whose R the code uses;
#  4. points Robolectric at that manifest and resource package (test_config.properties).
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/built-src" "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/built-src" "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes"

cp -r "$base/src/main/java/." "$target/built-src/"
grep -v '^\s*\(#\|$\)' "$base/not-built.txt" | while read -r file; do
    rm -f "$target/built-src/$file"
done

packages=""
res_dirs=()
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="x"/>
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        # nor a format given again for a framework attribute, nor an @id/ that a layout names before it declares it
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res_dirs+=(-S "$dir/res")
        packages="$packages:$pkg"
    fi
done

# packages whose R the code names besides the app's own com.ys.clear.yjwjgl (com.sec.engine keeps its own R.java)
packages="com.baidu.ocr.sdk:com.umeng.umzid:com.lanretec.oksd$packages"
# the diary adapters use the R of their own package
packages="$packages:com.torvidex.xcvf"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$packages" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ys.clear.yjwjgl
EOF
