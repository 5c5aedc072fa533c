#!/bin/bash
# Unpacks the AARs fetched into target/aars, compiles resources with aapt v1 and writes Robolectric's config.
set -e
T=$PWD/target; M=$PWD/src/main/AndroidManifest.xml
rm -rf $T/aar $T/aar-classes; mkdir -p $T/aar $T/aar-classes $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=; P=
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/aar-classes; done
    if [ -d $d/res ]; then
        find $d/res -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; /<declare-styleable/,/<\/declare-styleable>/{/<attr[^>]*name="android:/s/ format="[^"]*"//}' {} +
        find $d/res -name '*.xml' -not -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
        S="$S -S $d/res"
    fi
    [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
cp -alf $T/aar-classes/. $T/classes/
sdk=$(sed -n 's/.*targetSdkVersion="\([0-9]*\)".*/\1/p' $M | head -1)
aapt package -f --auto-add-overlay --no-version-vectors -M $M -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $S --min-sdk-version 21 --target-sdk-version ${sdk:-29} --extra-packages ${P#:} -m \
    -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ellenia.brasaBurger\n' \
    $T/resources.ap_ $M $PWD/src/main/assets > $T/test-classes/com/android/tools/test_config.properties
