#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, links the resources with
# Debian's aapt (R.java for the app and every library package, target/resources.ap_),
# copies the files named in build/sources.txt (and all of stubs/) into target/build-src,
# and writes the test config through which Robolectric finds the resources.
set -euo pipefail
root=$(pwd); t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/res"

pkgs=(); resdirs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$t/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; src=$aar
    # ucrop 2.2.0 is built on the support library: its names are rewritten to AndroidX, as the
    # Android build's jetifier does
    case "$name" in ucrop-*) src=$t/aar/$name.jetified; java -cp "$JETIFIER_CP" build/Jetify.java "$aar" "$src";; esac
    unzip -q -o "$src" -d "$d"
    if [ -d "$d/res" ]; then
      r=$t/res/$name; rm -rf "$r"; cp -r "$d/res" "$r"
      # this aapt is older than the libraries' resources: change a copy so that it accepts them
      find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      macros=$(cat "$r"/values*/*.xml 2>/dev/null || true) ; macros=$(echo "$macros" | perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }')
      find "$r" -name '*.xml' -print0 | MACROS="$macros" xargs -0 -r perl -0pi -e '
        BEGIN { %m = map { split /\t/, $_, 2 } grep { length } split /\n/, $ENV{MACROS}; }
        s/<macro name="[^"]+">[^<]*<\/macro>//g;
        for my $i (1..5) { s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge; }
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
        s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
        s/<attr name="android:lStar"\s*\/>//g; s/\s+android:lStar="[^"]*"//g;
        s/\@id\//\@+id\//g if $ARGV =~ /\/layout[^\/]*\//;'
    fi
    touch "$d/.done"
  fi
  out=$t/classes; case "$name" in monitor-*) out=$t/test-classes;; esac
  if [ ! -f "$out/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi; done
    touch "$out/.aar-$name"
  fi
  [ -d "$t/res/$name" ] && resdirs+=(-S "$t/res/$name")
  p=$(unzip -p "$aar" AndroidManifest.xml | perl -ne 'print $1 if /package="([^"]+)"/')
  [ -n "$p" ] && [ -d "$t/res/$name" ] && pkgs+=("$p")
done

# the sources of the build: the listed files, and every stand-in in stubs/
rm -rf "$t/build-src"; mkdir -p "$t/build-src"
files=$(grep -v "^\s*\(#\|$\)" build/sources.txt || true)
[ -z "$files" ] || (cd src/main/java && cp --parents -t "$t/build-src" $files)
[ -d stubs ] && cp -r stubs/. "$t/build-src/"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$fw" -J "$t/build-src" -F "$t/resources.ap_" 2>&1 | grep -v '^\s*$' | grep -iv warning || true
[ -f "$t/build-src/com/welsaro/floatingbutton/R.java" ] || { echo "aapt failed"; exit 1; }
# android:lStar was dropped above (framework-res has no such attr); androidx.core still reads the
# index ColorStateListItem_android_lStar: give it the index of the library's own lStar attr
grep -rl "ColorStateListItem_lStar = " "$t/build-src" | xargs -r perl -pi -e \
  's/^(\s*public static final int )ColorStateListItem_lStar = (\d+);/$&\n$1ColorStateListItem_android_lStar = $2;/'

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.welsaro.floatingbutton
EOF
