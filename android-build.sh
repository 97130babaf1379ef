#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with the build folder: unpacks the AARs that
# maven-dependency-plugin copied to target/aar/deps, makes R with Debian's aapt and writes
# Robolectric's test_config.properties.
set -euo pipefail
target=$1
aar=$target/aar
rm -rf "$aar/x" "$aar/jars" "$aar/classes" "$aar/res"
mkdir -p "$aar/x" "$aar/jars" "$aar/classes" "$aar/res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for f in "$aar"/deps/*.aar; do
    name=$(basename "$f" .aar)
    x=$aar/x/$name
    unzip -q -o "$f" -d "$x"
    if [ -f "$x/classes.jar" ]; then
        cp "$x/classes.jar" "$aar/jars/$name.jar"
        unzip -qq -o "$x/classes.jar" -d "$aar/classes" -x 'META-INF/*' || [ $? = 11 ]  # 11: nothing but META-INF
    fi
    for lib in "$x"/libs/*.jar; do
        [ -f "$lib" ] || continue
        cp "$lib" "$aar/jars/$name-$(basename "$lib")"
        unzip -qq -o "$lib" -d "$aar/classes" -x 'META-INF/*' || [ $? = 11 ]
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        packages+=("$package")
        # appcompat-v7's and support-compat's res clash with androidx's in one table;
        # their R still comes from the merged table through --extra-packages
        case "$name" in com.android.support.appcompat-v7-*|com.android.support.support-compat-*) continue ;; esac
        cp -r "$x/res" "$aar/res/$name"
        # aapt2 wrote <id name="x"/>; aapt wants <item type="id" name="x"/>
        find "$aar/res/$name" -path '*/values*' -name '*.xml' -exec \
            sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$aar/res/$name")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melletec.newfirstreader
EOF
