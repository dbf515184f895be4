#!/usr/bin/env bash
# The build's AAR plumbing (called from the root pom.xml):
#   classes TARGET           unpacks each AAR that maven-dependency-plugin copied to TARGET/aar and puts
#                            the androidx classes of its classes.jar in TARGET/classes;
#   resources TARGET MANIFEST compiles MANIFEST over the AARs' res/ with Debian's aapt into R classes
#                            (in TARGET/test-classes) and a resource apk, and points Robolectric at them
#                            through com/android/tools/test_config.properties.
set -euo pipefail
mode=$1; target=$2
aar=$target/aar
[ -d "$aar" ] || exit 0

if [ "$mode" = classes ]; then
  mkdir -p "$target/classes"
  for f in "$aar"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"; mkdir -p "$d/jar"
    (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] || continue
    (cd "$d/jar" && jar xf "$d/classes.jar")
    cp -r "$d/jar/androidx" "$target/classes/"
  done
  exit 0
fi

manifest=$(realpath "$3")
work=$target/aapt
rm -rf "$work"; mkdir -p "$work/res" "$work/gen" "$work/assets"
res=(); pkgs=()
[ -d "$(dirname "$manifest")/res" ] && res+=(-S "$(dirname "$manifest")/res")
for d in "$aar"/*/; do
  name=$(basename "$d")
  pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
  src=$d/res
  # Debian's aapt (API 29) can't read android:lStar of androidx.core 1.7+: its res come from 1.6.0.
  if [ "$name" = core ]; then
    (mkdir -p "$work/core-1.6.0" && cd "$work/core-1.6.0" && jar xf "$target/aar-res-override/core.aar" res)
    src=$work/core-1.6.0/res
  fi
  [ -d "$src" ] || continue
  cp -r "$src" "$work/res/$name"
  # aapt v1 reads ids declared as <item type="id" .../> only.
  find "$work/res/$name" -path '*values*' -name '*.xml' \
    -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
  res+=(-S "$work/res/$name")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$work/resources.ap_" -J "$work/gen"
mkdir -p "$target/test-classes/com/android/tools"
javac -nowarn -d "$target/test-classes" $(find "$work/gen" -name R.java)
package=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_merged_assets=$work/assets
android_custom_package=$package
PROPS
