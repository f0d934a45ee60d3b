#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aars and target/test-aars, puts their classes where javac and surefire see them, and
# links the libraries' and the app's resources with aapt2 into R classes and a resource apk for
# Robolectric. The ids of the hand-written com.evvebex.gauges.R are pinned with --stable-ids.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = aar, $2 = where its classes go
    local dir="$T/aar/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

libs=()
packages=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/aapt/$(basename "$aar" .aar).zip"
        libs+=(-R "$T/aapt/$(basename "$aar" .aar).zip")
    fi
    if [ -s "$dir/R.txt" ]; then # the library's classes use an R of their own package
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    unpack "$aar" "$T/test-classes"
done

# One stable id per attr and id entry of the hand-written gauge R class
awk '/class attr/ {t = "attr"} /class id/ {t = "id"} /class styleable/ {t = ""}
     t != "" && match($0, /int +[A-Za-z_]+ *= *0x[0-9a-fA-F]+/) {
         split(substr($0, RSTART, RLENGTH), p, /[ =]+/)
         print "com.pelnovik.rehoileriq:" t "/" p[2] " = " p[3]
     }' src/main/java/com/evvebex/gauges/R.java > "$T/aapt/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --auto-add-overlay "${libs[@]}" -R "$T/aapt/app.zip" \
    --java "$T/generated-sources/r" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    --stable-ids "$T/aapt/stable-ids.txt" -o "$T/resources.ap_"

# What Robolectric reads to find the manifest and the linked resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelnovik.rehoileriq
PROPS
