#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# Uses Debian's aapt (aapt1) and /usr/share/android-framework-res/framework-res.apk (API 29).
#
# Input (environment, set by pom.xml):
#   AARS         ':'-separated .aar files, compile+runtime scope, in Maven order (= overlay priority)
#   TEST_AARS    ':'-separated .aar files, test scope (androidx.test:monitor, ... from Robolectric)
#   ANDROID_ALL  android-all jar (only read for the ids of framework symbols newer than API 29)
# Output:
#   target/classes, target/test-classes   classes.jar of every AAR, unpacked (so javac/surefire see them)
#   target/generated-sources/aapt         R.java of the app and of every library (with the app's final ids)
#   target/app.ap_                         resource apk, handed to Robolectric via test_config.properties
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "aapt.sh: needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
T=$PWD/target; W=$T/aapt
if [ -f "$T/app.ap_" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res src/main/assets \
       -newer "$T/app.ap_" 2>/dev/null | head -1)" ]; then echo "aapt.sh: resources up to date"; exit 0; fi
rm -rf "$W" "$T/generated-sources/aapt" "$T/app.ap_"
# the R ids are compile-time constants inlined in the classes: new ids need every class compiled again
rm -rf "$T/maven-status/maven-compiler-plugin/compile/default-compile" "$T/maven-status/maven-compiler-plugin/testCompile"
mkdir -p "$W/aar" "$W/test-aar" "$W/stub/res/values" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes"

unjar() { unzip -qo "$1" -d "$2"; }

# 1. unpack the AARs; their classes go to target/classes, their res/ become aapt overlays
res=()
IFS=: read -ra aars <<< "${AARS:-}"
for aar in "${aars[@]}"; do
  d=$W/aar/$(basename "$aar" .aar); unjar "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$T/classes"; done
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt2-only syntax -> aapt1 syntax
  sed -i -E \
    -e 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    "$d"/res/values*/*.xml
  grep -rlZ '"@id/' "$d"/res/layout* 2>/dev/null | xargs -0r sed -i 's#"@id/#"@+id/#g' || true
  if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then   # <macro>: inline @macro/x references
    sed -n 's#^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\([<"]\\)|\2\\1|g#p' "$d/res/values/values.xml" > "$W/macros.sed"
    sed -i '/<macro name=/d' "$d/res/values/values.xml"
    grep -rlZ '@macro/' "$d/res" | xargs -0r sed -i -f "$W/macros.sed" || true
  fi
done
IFS=: read -ra taars <<< "${TEST_AARS:-}"
for aar in "${taars[@]}"; do
  d=$W/test-aar/$(basename "$aar" .aar); unjar "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$T/test-classes"; done
done

# 2. framework symbols added after API 29 (attr/lStar, color/system_accent1_100, ...) are unknown to
#    framework-res.apk: declare them with their real ids (from android-all's android.R) in a stub
#    "android" package, used only at compile time as an extra -I.
aapt dump resources "$FW" 2>/dev/null | sed -n 's#^ *spec resource 0x[0-9a-f]* android:\([a-z]*/[^:]*\):.*#\1#p' \
  | tr . _ | sort -u > "$W/fw29.txt"
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' \
    'android.R$integer' 'android.R$bool' 'android.R$id' 'android.R$drawable' \
  | awk '/^public final class/ { t = $4; sub(/.*\$/, "", t); sub(/[^a-z].*/, "", t) }
         / = -?[0-9]+;$/      { v = $NF; sub(/;/, "", v); print t "/" $5, v }' > "$W/fw35.txt"
{ echo '<resources>'
  awk 'NR == FNR { have[$1]; next }
       !($1 in have) { split($1, r, "/"); t = r[1]; n = r[2]
         if (t == "attr") d = "<attr name=\"" n "\"/>"
         else if (t == "id") d = "<item type=\"id\" name=\"" n "\"/>"
         else { v = (t == "dimen") ? "0dp" : (t == "integer") ? "0" : (t == "bool") ? "false" : (t == "string") ? "" : "#000"
                d = "<" t " name=\"" n "\">" v "</" t ">" }
         printf "%s<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", d, t, n, $2 }' "$W/fw29.txt" "$W/fw35.txt"
  echo '</resources>'; } > "$W/stub/res/values/public.xml"
echo '<manifest package="android"/>' > "$W/stub/AndroidManifest.xml"
aapt package -f -x -M "$W/stub/AndroidManifest.xml" -S "$W/stub/res" -F "$W/android-stub.apk"

# 3. compile: app res first (highest priority), then the libraries as overlays
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# it.zenreno.libs.supportutils.R: the styleables of the maker's support classes, from the same resources
aapt package -f -m --auto-add-overlay --extra-packages it.zenreno.libs.supportutils -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$W/android-stub.apk" -I "$FW" --output-text-symbols "$W" -J "$T/generated-sources/aapt" -F "$T/app.ap_" \
  2> >(grep -v '^ResourceType W' >&2)   # libandroidfw warns about the split "android" package: harmless

# 4. R class of every library = its symbols (its R.txt) with the final ids (from the app's R.txt), as AGP
#    does. (aapt --extra-packages would give every library a copy of the whole R: ~25 s slower to build.)
for d in "$W"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$T/generated-sources/aapt/${pkg//.//}/R.java; mkdir -p "${out%/*}"
  awk -v pkg="$pkg" 'NR == FNR { final[$2 " " $3] = $0; next }
    !(($2 " " $3) in final) { print "aapt.sh: " pkg ".R: no " $2 "/" $3 > "/dev/stderr"; next }
    { v = final[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$W/R.txt" "$d/R.txt" > "$out"
done
