#!/bin/bash
# Run by Maven (phase generate-sources) in the project folder, after maven-dependency-plugin has
# copied every AAR the project depends on to target/aar/ and android-all 14 to target/.
# It makes:  the AARs' classes             -> target/classes (so javac, surefire and exec see them)
#            R.java of the app and its AARs -> target/generated-sources/r
#            compiled resources             -> target/app.ap_ (resources.arsc + binary XML, no code)
#            target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
# Needs aapt2, unzip and perl (Debian: apt-get install aapt unzip; the aapt package has aapt2).
set -euo pipefail
T=$PWD/target; X=$T/aar/x; G=$T/generated-sources/r
rm -rf "$X" "$G"; mkdir -p "$X/flat" "$X/rtxt" "$T/classes" "$G"
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$X/rtxt/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# Debian's aapt2 (2.19, Android 10) predates <macro> (material 1.7+): expand each @macro/x, drop the <macro>s.
M=$(grep -rlE '<macro |@macro/' "$X"/*/res || true)
[ -z "$M" ] || perl -0777 -i -ne '
  BEGIN { for (glob("'"$X"'/*/res/values*/*.xml")) { open my $i, "<", $_; local $/; my $t = <$i>;
            $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">(.*?)</macro>}sg } }
  s{\s*<macro name="[^"]+">.*?</macro>}{}sg; s{\@macro/([\w.]+)}{$m{$1}}g; print' $M
R=()
for r in "$X"/*/res; do
  [ -d "$r" ] || continue
  z=$X/flat/$(basename "$(dirname "$r")").zip; aapt2 compile --dir "$r" -o "$z"; R+=(-R "$z")
done
aapt2 compile --dir src/main/res -o "$X/flat/app.zip"
# --extra-packages: com.alladex.ipp and com.dalleria.wellavik.onepass.sdk import their own R (the same ids as the app's).
# -I: android-all 14's resources.arsc (Debian's aapt2 misreads 15's). -R overlays: the last wins, so app last.
aapt2 link -I "$T/android-all-14.jar" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${R[@]}" -R "$X/flat/app.zip" --java "$G" --extra-packages com.alladex.ipp \
  --extra-packages com.dalleria.wellavik.onepass.sdk \
  -o "$T/app.ap_" --output-text-symbols "$T/R.txt"
# kr/co/cu/onbank/Manifest.java is the project's own: drop the generated twin.
rm -f "$G/kr/co/cu/onbank/Manifest.java"
# Each AAR's R class gets the symbols of its own R.txt, with the final ids from the app's R.txt.
for f in "$X"/rtxt/*; do
  p=$(basename "$f"); mkdir -p "$G/${p//.//}"
  sort -u -k2,3 "$f" | awk -v p="$p" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    FNR == 1 { print "package " p ";\npublic final class R {" }
    !(($2 " " $3) in id) { skipped++; next }   # resources of older versions of its dependencies
    $2 != c { if (c) print "  }"; c = $2; print "  public static final class " c " {" }
    { print "    public static final " $1 " " $3 " = " id[$2 " " $3] ";" }
    END { if (c) print "  }"; print "}" }' \
    "$T/R.txt" - > "$G/${p//.//}/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
