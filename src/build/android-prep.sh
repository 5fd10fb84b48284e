#!/bin/bash
# Run by exec-maven-plugin in generate-sources from the project folder; $1 = target folder.
#  1. unzips the AARs that maven-dependency-plugin copied into target/aar-main and target/aar-test
#     and puts their classes.jar (and libs/*.jar) into target/classes or target/test-classes;
#  2. compiles the app's resources with every main AAR's res/ by Debian's aapt into
#     target/resources.ap_ (read by Robolectric), with the app's R.java and R.txt;
#  3. writes an R.java for each AAR's package with the symbols of that AAR's R.txt and the
#     app's final ids, since the AAR's classes read their own R.
set -euo pipefail
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
OUT="$T/resources.ap_"
if [ -f "$OUT" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$OUT" 2>/dev/null | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi
GEN="$T/generated-sources/r"
rm -rf "$T/aars" "$GEN" "$T/rtxt"; mkdir -p "$T/aars" "$GEN" "$T/rtxt" "$T/classes" "$T/test-classes"
args=(); declare -A rtxt
for scope in main test; do
  classes="$T/classes"; [ "$scope" = test ] && classes="$T/test-classes"
  for aar in "$T/aar-$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && args+=(-S "$d/res")
    [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && args+=(-A "$d/assets")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -s "$d/R.txt" ] && rtxt[$pkg]="${rtxt[$pkg]:-} $d/R.txt"
  done
done
[ -d src/main/assets ] && args=(-A src/main/assets "${args[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$FW" -J "$GEN" -F "$OUT" --output-text-symbols "$T/rtxt"
for pkg in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3; if (seen[k]++ || !(k in val)) next
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }
  ' "$T/rtxt/R.txt" ${rtxt[$pkg]} > "$GEN/${pkg//.//}/R.java"
done
echo "android-prep: $(ls "$T/aars" | wc -l) AARs, ${#rtxt[@]} library R classes"
