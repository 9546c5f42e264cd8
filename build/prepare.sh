#!/bin/bash
# Build step (generate-sources): unpacks the AARs onto the class paths, links all resources with
# Debian's aapt into target/resources.ap_, writes the R classes and Robolectric's test config,
# and relocates the Kotlin Android Extensions compiler plugin for kotlin-maven-plugin.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/kae $T/classes/com/android/tools $T/test-classes $T/r $T/generated-sources/r
[ -f $T/kae/kotlin-android-extensions.jar ] ||
  java build/Relocate.java $T/kae/orig/kotlin-android-extensions-*.jar $T/kae/kotlin-android-extensions.jar

unpack() { # aar file, classes folder
  local d=$T/aar/x/$(basename $1 .aar)
  [ -f $d/.done ] && return
  rm -rf $d && mkdir -p $d && unzip -qo $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $2 -x 'META-INF/MANIFEST.MF'; done
  if [ -d $d/res ]; then
    rm -rf $d/res/*-v3[0-9]*
    find $d/res -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
      s{(<declare-styleable.*?</declare-styleable>)}{ (my $b = $1) =~ s/(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g; $b =~ s/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; $b }gse' {} +
    find $d/res -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's{="\@id/}{="\@+id/}g' {} +
  fi
  touch $d/.done
}

for a in $T/aar/main/*.aar; do unpack $a $T/classes; done
for a in $T/aar/test/*.aar; do [ -f $T/aar/main/$(basename $a) ] || unpack $a $T/test-classes; done

RES=(-S src/main/res)
for a in $T/aar/main/*.aar; do
  d=$T/aar/x/$(basename $a .aar); [ -d $d/res ] && RES+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${RES[@]}" \
  -J $T/r --output-text-symbols $T/r -F $T/resources.ap_

python3 build/rclasses.py $T/r/R.txt $T/generated-sources/r co.valmera.jrf $T/aar/x/*/
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=co.valmera.jrf\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/classes/com/android/tools/test_config.properties
