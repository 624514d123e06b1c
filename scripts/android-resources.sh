#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR libraries on the class
# path, links the app's and the libraries' resources with Debian's aapt, and writes the R classes
# and Robolectric's test_config.properties.
#   $1 project dir, $2 build dir (target), $3 framework-res.apk
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
work=$target/android
rm -rf "$work"
mkdir -p "$work/libs" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Unpacks one AAR: its jars into the given class directory, its res into a copy that aapt can read.
unpack() { # $1 aar, $2 class dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$work/libs/$name
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  return 0
}
for aar in "$aars"/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$aars"/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

# Debian's aapt predates three syntaxes that these libraries' resources use.
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$work"/libs/*/; do
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && packages+=("$pkg:$dir/R.txt")
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --output-text-symbols "$work" -F "$work/resources.ap_"

# Each library's R holds its own symbols with the values the app's link gave them.
for entry in "${packages[@]}"; do
  pkg=${entry%%:*} txt=${entry#*:}
  out=$target/generated-sources/r/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
    { if (!(($2 " " $3) in value)) next; types[$2] = 1; line[$2] = line[$2] sprintf("    public static %s %s = %s;\n", $1, $3, value[$2 " " $3]) }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in types) printf "  public static final class %s {\n%s  }\n", t, line[t]
      print "}"
    }' "$work/R.txt" "$txt" > "$out"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$work/assets
android_resource_apk=$work/resources.ap_
android_custom_package=com.evritix.obd
EOF
mkdir -p "$work/assets"
