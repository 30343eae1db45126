#!/usr/bin/env bash
# Unpacks the Android libraries (aars) that Maven copied to target/aars and builds the resources
# with Debian's aapt2, as the Android Gradle plugin would: library classes go to target/classes
# (the test ones to target/test-classes), the R classes to target/generated-sources/r and the
# resource table to target/boulometregratuit.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf "$t/aar" "$t/flat"
mkdir -p "$t/flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
overlays=()
packages=()
for scope in main test; do
  classes=$t/classes
  [ "$scope" = test ] && classes=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
      overlays+=(-R "$t/flat/$name.zip")
    fi
    # androidx.cardview keeps its R class in src/main/java, with the ids of src/build/stable-ids.txt.
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
      packages+=("$package")
    fi
  done
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids src/build/stable-ids.txt \
  --java "$t/generated-sources/r" -o "$t/boulometregratuit.ap_" --auto-add-overlay \
  "${overlays[@]}" "$t/flat/app.zip" --extra-packages "$(IFS=:; echo "${packages[*]}")"
