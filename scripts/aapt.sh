#!/bin/bash
# Unpacks each AAR in target/aar: its classes onto target/classes, its resources and assets to aapt,
# then generates R for the app and every AAR package and the compiled resources.
set -e
FRAMEWORK_RES="$1"
mkdir -p target/classes target/generated-sources/r target/aar-unpacked
RES_ARGS=()
PACKAGES=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && RES_ARGS+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$EXTRA"
echo "aapt: R generated for com.elrovex.fling and $EXTRA"
