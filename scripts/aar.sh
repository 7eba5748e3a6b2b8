#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root, after dependency:build-classpath wrote
# target/aar-compile.txt and target/aar-test.txt. Unpacks the aars onto target/classes (test-only ones onto
# target/test-classes), runs aapt once over src/main/res and the aars' res (R into target/generated-sources/r),
# writes an R class per library package, and Robolectric's test_config.properties.
set -euo pipefail
T=target A=target/aar R=target/generated-sources/r PKG=com.jalnevex.leaninstapaper
rm -rf $A $R $T/aapt
mkdir -p $A $R $T/aapt/lib $T/classes $T/test-classes/com/android/tools $T/tmp

unpack() { # aar, class dir: unzip to target/aar/NAME, its jars (META-INF kept) into the class dir
  local d=$A/$(basename "$1" .aar) j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2"; done
}

args=(-S src/main/res); [ -d src/main/res ] || args=()
[ -d src/main/assets ] && args+=(-A src/main/assets)
compile=$(tr : '\n' < $T/aar-compile.txt)
for f in $compile; do
  unpack "$f" $T/classes
  d=$A/$(basename "$f" .aar)
  if [ -d "$d/res" ]; then # aapt (v1) can't read some aapt2-era resources: rewrite them
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ ! -s "$d/R.txt" ] || [ "$p" = $PKG ] || cat "$d/R.txt" >> $T/aapt/lib/$p
done
for f in $(tr : '\n' < $T/aar-test.txt); do
  grep -qxF "$f" <<< "$compile" || unpack "$f" $T/test-classes
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" \
  -J $R --output-text-symbols $T/aapt -F $T/aapt/resources.ap_

for lib in $T/aapt/lib/*; do # each library's R: its symbols, with the app's ids
  p=$(basename "$lib"); mkdir -p $R/${p//.//}
  awk -v pkg="$p" 'NR == FNR { want[$2 " " $3]; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in want { if ($2 != t) { if (t) print "  }"; t = $2; print "  public static final class " t " {" }
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); print "    public static final " $1 " " $3 " = " v ";" }
    END { if (t) print "  }"; print "}" }' "$lib" $T/aapt/R.txt > $R/${p//.//}/R.java
done

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=$PKG
P
