#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class paths, rewrites the AARs built on
# the old support libraries to androidx, makes R and the resource package with Debian's aapt, writes
# the file that tells Robolectric where they are, and builds the JNI stand-ins in stubs/native.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
A=$T/aars
# Nothing to do when no input changed since the last run.
[ -f "$T/android.stamp" ] && [ -z "$(find pom.xml android.sh src/main/AndroidManifest.xml src/main/res stubs/native -newer "$T/android.stamp")" ] && exit 0
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
cat > "$T/jarjar-rules.txt" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.graphics.** androidx.core.graphics.@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.util.SimpleArrayMap androidx.collection.SimpleArrayMap
rule android.support.v7.widget.RecyclerView* androidx.recyclerview.widget.RecyclerView@1
rule android.support.v7.widget.LinearLayoutManager* androidx.recyclerview.widget.LinearLayoutManager@1
rule android.support.v7.widget.GridLayoutManager* androidx.recyclerview.widget.GridLayoutManager@1
rule android.support.v7.widget.** androidx.appcompat.widget.@1
RULES

res=() pkgs=()
for aar in $(tr ':' ' ' < "$T/aars-main.txt"); do
    d=$A/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    if [[ $aar != */androidx/* ]] && unzip -p "$d/classes.jar" | grep -a 'android/support/' >/dev/null; then
        java -jar "$T/tools/jarjar.jar" process "$T/jarjar-rules.txt" "$d/classes.jar" "$d/androidx.jar"
        mv "$d/androidx.jar" "$d/classes.jar"
        { grep -rl 'android\.support\.' "$d/res" || true; } | xargs -r sed -i \
            -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
            -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(tr ':' ' ' < "$T/aars-test.txt"); do
    grep -q "$aar" "$T/aars-main.txt" && continue
    d=$A/test-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welvinex.app.tzxmdb
PROPS
[ ! -f stubs/native/build.sh ] || bash stubs/native/build.sh "$T/native"
touch "$T/android.stamp"
