#!/bin/bash
# Run by the build (pom.xml): puts the classes of each AAR in target/aar into target/classes,
# then links src/main/res with the AARs' resources against Debian's framework-res.apk (aapt2),
# writing R for the app and each library into target/r and the resource package that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/target"
rm -rf r res x && mkdir -p r res classes
packages=
for aar in aar/*.aar; do
  unzip -qo "$aar" -d x
  [ ! -f x/classes.jar ] || unzip -qo x/classes.jar -d classes
  if [ -d x/res ]; then
    # API 29's framework has no android:lStar, which androidx.core's values name.
    grep -rl android:lStar x/res | xargs -r sed -i /android:lStar/d
    aapt2 compile --dir x/res -o "res/$(basename "$aar").zip"
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' x/AndroidManifest.xml)
  fi
  rm -rf x
done
aapt2 compile --dir ../src/main/res -o res/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  res/app.zip $(for f in res/*.aar.zip; do echo -R $f; done) --auto-add-overlay \
  --java r --extra-packages "${packages#:}" -o app.apk
