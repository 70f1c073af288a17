#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin at generate-sources): unpacks the
# AARs onto the class paths, links the app's, Capacitor's and every AAR's res with Debian's aapt2,
# generates the library R classes and tells Robolectric where the linked apk is.
set -euo pipefail
target=$PWD/target
capacitor=$PWD/node_modules/@capacitor/android/capacitor/src/main
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/res" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/res/compiled" "$target/res/assets" "$target/classes" \
    "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Each AAR's classes join the class path of its scope; its res and package join the link.
zips=() packages=com.getcapacitor.android
for scope in main test; do
    classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        rm -rf "$classes/META-INF"
        [ "$scope" = main ] || continue
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$target/res/compiled/$(basename "$dir").zip"
            zips+=("$target/res/compiled/$(basename "$dir").zip")
        fi
    done
done
aapt2 compile --dir "$capacitor/res" -o "$target/res/compiled/capacitor.zip"
aapt2 compile --dir src/main/res -o "$target/res/compiled/app.zip"
zips+=("$target/res/compiled/capacitor.zip" "$target/res/compiled/app.zip")

# androidx.core uses android:lStar (API 31), which the API-29 framework-res lacks: a small apk
# of package "android" declares it under its public id.
shim=$target/res/lstar
mkdir -p "$shim/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > "$shim/AndroidManifest.xml"
cat > "$shim/values/lstar.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt2 compile "$shim/values/lstar.xml" -o "$shim"
aapt2 link --manifest "$shim/AndroidManifest.xml" -o "$shim/lstar.apk" "$shim"/values_lstar.arsc.flat

# The committed R.java files fix the ids: every one of them is linked under the same number.
awk '/ class styleable/ { type = "" ; next }
     / class [a-z]+ \{/ { type = $5 ; next }
     type != "" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
         name = $4; if (type == "style") gsub("_", ".", name)
         printf "org.zenbevio.game:%s/%s = 0x%x\n", type, name, $6 }' \
    src/main/java/org/zenbevio/game/R.java src/main/java/androidx/viewpager/R.java > "$target/res/stable-ids.txt"

cp -r src/main/assets/. "$target/res/assets/"
cp "$capacitor/assets/native-bridge.js" "$target/res/assets/"
aapt2 link -I "$framework" -I "$shim/lstar.apk" --manifest src/main/AndroidManifest.xml \
    --stable-ids "$target/res/stable-ids.txt" --java "$target/generated-sources/r" --non-final-ids \
    --extra-packages "$packages" -A "$target/res/assets" --auto-add-overlay \
    -o "$target/res/app.apk" -R "${zips[@]}"
rm "$target/generated-sources/r/org/zenbevio/game/R.java" "$target/generated-sources/r/androidx/viewpager/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/res/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/res/assets
android_custom_package=org.zenbevio.game
PROPERTIES
