#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar into target/classes, links their
# resources and the app's with aapt2 into target/resources.ap_, and compiles the R classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf r res && mkdir -p classes r res
libs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  libs+=(--extra-packages "$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "res/${d#aar/}.zip"
    libs+=(-R "res/${d#aar/}.zip")
  fi
done
aapt2 compile --dir ../src/main/res -o res/app.zip
aapt2 link -o resources.ap_ --java r --auto-add-overlay --manifest ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${libs[@]}" -R res/app.zip
javac -nowarn -d classes $(find r -name R.java)
