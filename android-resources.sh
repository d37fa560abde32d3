#!/usr/bin/env bash
# Android resource step, run by Maven (exec-maven-plugin, generate-sources) in the module directory.
# In:  target/aar/*.aar (maven-dependency-plugin), src/main/{AndroidManifest.xml,res,assets}
# Out: target/classes/**            classes of every AAR (classes.jar, libs/*.jar): on the compile and test class paths
#      target/generated-sources/r   R.java of the app package + an R for every extra and every AAR package
#      target/aapt/AndroidManifest.xml, target/aapt/resources.ap_   what Robolectric loads (test_config.properties)
#      target/java                  src/main/java plus stubs/java
# Usage: android-resources.sh R_PACKAGE "EXTRA_PACKAGE ..." MIN_SDK TARGET_SDK APP_ID
set -euo pipefail
APP=$1 EXTRA=$2 MIN=$3 TARGET=$4 APPID=$5
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
T=target GEN=target/generated-sources/r
rm -rf $T/java && cp -r src/main/java $T/java
[ -d stubs/java ] && cp -r stubs/java/. $T/java/   # stand-ins for SDKs no registry serves
rm -rf $T/aapt $GEN && mkdir -p $T/aapt/aar $T/classes $GEN && cp -r src/main/res $T/aapt/res

# 1. manifest as Gradle would merge it: package= and <uses-sdk> added where the source has none (AGP 8 style)
APP=$APPID MIN=$MIN TARGET=$TARGET perl -0pe 's/<manifest(?![^>]*\spackage=)/<manifest package="$ENV{APP}"/;
  s/(<manifest[^>]*>)/$1\n    <uses-sdk android:minSdkVersion="$ENV{MIN}" android:targetSdkVersion="$ENV{TARGET}"\/>/ unless /<uses-sdk/' \
  src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml

# 2. unpack the AARs: classes into target/classes, res folders and package names collected
S=(-S $T/aapt/res) PKGS=$EXTRA
for aar in $T/aar/*.aar; do
  d=$T/aapt/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  PKGS+=" $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
[ -d src/main/assets ] && S+=(-A src/main/assets)

# 3. aapt2-era XML -> what aapt 1 with the API 29 framework accepts: drop -v3x folders (API 31+ colors),
#    <id name> -> <item type="id">, inline <macro>s, strip android:lStar (API 31), no format= on android: attrs,
#    % dimens -> fractions, @id/ -> @+id/ outside values (aapt 1 rejects forward references)
rm -rf $T/aapt/res/*-v3[0-9] $T/aapt/aar/*/res/*-v3[0-9]
(grep -rhoE --include='*.xml' '<macro name="[^"]+">[^<]*</macro>' $T/aapt || true) \
  | perl -ne 'print "$1\t$2\n" if /name="([^"]+)">([^<]*)</' > $T/aapt/macros.tsv
(grep -rlE --include='*.xml' '<id |<macro |@macro/|lStar|"@id/|format="[^"]*" name="android:|>[0-9.]+%</dimen>' $T/aapt || true) \
  | xargs -r perl -i -pe 'BEGIN { open M, "target/aapt/macros.tsv"; while (<M>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v } }
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; $_ = "" if /<macro name=|<attr name="android:lStar"/;
      s/\@macro\/([\w.]+)/$m{$1}/g; s/\s*android:lStar="[^"]*"//g; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
      s/<dimen name="([^"]+)">([\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/;
      s/"\@id\//"\@+id\//g unless $ARGV =~ m{/values[^/]*/}'

# 4. one resource table for app + AARs (first -S wins): R.java and the binary resource APK
aapt package -f --auto-add-overlay -M $T/aapt/AndroidManifest.xml "${S[@]}" -I $FW --custom-package $APP -m -J $GEN -F $T/aapt/resources.ap_

# 5. R classes for the other packages: the app's nested R classes made non-final, and per package a tiny R whose
#    nested classes extend them (javac, kotlinc and the JVM all find static fields through superclasses, so
#    androidx's compiled getstatic androidx/appcompat/R$attr.x resolves to com.quaralia.app.R$attr.x).
#    androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app-namespace lStar index.
R=$GEN/${APP//.//}/R.java
sed -i -E -e 's/public static final class ([a-z_]+) \{/public static class \1 {/' \
  -e 's/^( *public static final int )([A-Za-z0-9_]+)_lStar = ([0-9]+);/&\n\1\2_android_lStar = \3;/' $R
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' $R)
for p in $(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx "$APP"); do
  mkdir -p $GEN/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > $GEN/${p//.//}/R.java
done
