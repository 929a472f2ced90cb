#!/bin/sh
# Called by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied
# every AAR to target/aar/<scope>/. Unpacks them, puts their classes on the class path,
# and compiles app + AAR resources with aapt 1 into R.java (app package and each AAR's
# package, same ids) and target/app.ap_ (read by Robolectric via test_config.properties).
# TitleBarHelper reads com.google.android.material.R.attr.colorOnSurface: Material Components
# is not on Maven Central, so that R is generated here too and our themes define the attr.
set -e
T=target; S=; P=
for f in $T/aar/*/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  case $f in */test/*) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  if [ -d $d/res ]; then
    # aapt2-only syntax that aapt 1 rejects; android:lStar is API 31, unknown to the API 29
    # framework-res.apk: rename it so core's R.styleable.ColorStateListItem_android_lStar still exists
    sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' $d/res/values*/*.xml 2>/dev/null || :
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages com.elvenia.diviceconnect:com.google.android.material$P -A src/main/assets -F $T/app.ap_
