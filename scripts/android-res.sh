#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, generate-sources phase).
#   $1 project basedir  $2 build dir (target)  $3 framework-res.apk (Debian's android-framework-res)
# - links src/main/res + every AAR's res/ (copied by maven-dependency-plugin to target/aar-files/main)
#   with aapt v1 into target/app.ap_ (the binary resources Robolectric reads), with src/main/assets;
# - writes the app's R.java and, per AAR package, an R whose inner classes extend the app's
#   (target/generated-sources/r);
# - unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs from
#   target/aar-files/test into target/test-classes).
# Needs aapt, android-framework-res and unzip (apt-get install -y aapt android-framework-res unzip).
set -euo pipefail
base=$1 out=$2 framework=$3
rdir="$out/generated-sources/r"
rm -rf "$rdir" "$out/aars"; mkdir -p "$rdir" "$out/classes" "$out/test-classes"

# unpack target/aar-files/{main,test}/*.aar into target/aars/{main,test}/<name>/
for scope in main test; do
  for f in "$out"/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    d="$out/aars/$scope/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
  done
done

extract() { # $1 aar dir, $2 destination
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  return 0
}

# aapt v1 has no `navigation` resource type: stage src/main/res, move navigation*/ to xml*/ and
# rewrite @navigation/ references to @xml/ (an R.navigation alias class is added to R.java below).
stage="$out/res-staged"
rm -rf "$stage"; mkdir -p "$stage"
if [ -d "$base/src/main/res" ]; then cp -r "$base/src/main/res/." "$stage/"; fi
mkdir -p "$stage/values"
navnames=()
for nd in "$stage"/navigation "$stage"/navigation-*; do
  [ -d "$nd" ] || continue
  xd="$stage/xml${nd#"$stage"/navigation}"; mkdir -p "$xd"
  for f in "$nd"/*.xml; do navnames+=("$(basename "$f" .xml)"); mv "$f" "$xd/"; done
  rmdir "$nd"
done
if [ ${#navnames[@]} -gt 0 ]; then
  grep -rl --include='*.xml' '@navigation/' "$stage" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi

resargs=(-S "$stage")
pkgs=()
for d in "$out"/aars/main/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  # AAR values were written for aapt2; make them palatable to aapt v1:
  #  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> -> <attr name="android:x"/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      {} +
    if [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  extract "$d" "$out/classes"
done
for d in "$out"/aars/test/*/; do
  if [ -d "$d" ]; then extract "${d%/}" "$out/test-classes"; fi
done

# aapt v1 rejects forward references (@id/x before the @+id/x that defines it, common in nav graphs
# and AAR layouts): pre-declare every referenced @id/ name as a value resource.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i = 1; i < ${#resargs[@]}; i += 2)); do
    grep -rhoE --include='*.xml' '@id/[A-Za-z0-9_.]+' "${resargs[$i]}" || true
  done | sed 's#@id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$stage/values/aapt1-forward-ids.xml"

assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${resargs[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$rdir" \
  -F "$out/app.ap_"

apppkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
appr="$rdir/${apppkg//.//}/R.java"
if [ ${#navnames[@]} -gt 0 ]; then
  snippet="    public static final class navigation {"
  for n in $(printf '%s\n' "${navnames[@]}" | sort -u); do
    v=$(awk -v n="$n" '/public static final class xml/{x=1} x && $0 ~ ("int " n "=") {sub(/.*=/,""); sub(/;.*/,""); print; exit}' "$appr")
    snippet+=$'\n'"        public static final int $n=$v;"
  done
  snippet+=$'\n'"    }"
  sed -i '$ d' "$appr"; printf '%s\n}\n' "$snippet" >> "$appr"   # replace the closing brace
fi

# Library R classes: AAR bytecode reads <its package>.R$<type>.<name>. Rather than aapt --extra-packages
# (a full R per package), make the app R's inner classes non-final and give each library package
# classes extending them: JVM field resolution finds the inherited static fields.
sed -i 's/^    public static final class \([A-Za-z_]*\) {/    public static class \1 {/' "$appr"
types=$(sed -n 's/^    public static class \([A-Za-z_]*\) {.*/\1/p' "$appr")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$apppkg" ] && continue
  mkdir -p "$rdir/${p//.//}"
  {
    echo "package $p;"; echo; echo "public final class R {"; echo "    private R() {}"
    for t in $types; do echo "    public static final class $t extends $apppkg.R.$t {}"; done
    echo "}"
  } > "$rdir/${p//.//}/R.java"
done
echo "android-res: $(( ${#resargs[@]} / 2 )) res dirs, $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library R packages -> $out/app.ap_"
