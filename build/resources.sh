#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks each AAR's classes into target/classes, links the app's
# res/ with the AARs' res/ through Debian's aapt (R classes, the resource package) and writes the test_config that
# Robolectric reads. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r" "$t/r-tmp"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/r-tmp" "$t/test-classes/com/android/tools"
overlays=()
packages=()
for aar in "$t"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	unzip -qo "$aar" classes.jar -d "$t/aar-res/$name"
	unzip -qo "$t/aar-res/$name/classes.jar" -d "$t/classes"
	rm "$t/aar-res/$name/classes.jar"
	if unzip -Z1 "$aar" | grep '^res/.*[^/]$' >/dev/null; then
		unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
		overlays+=(-S "$t/aar-res/$name/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -1)")
	fi
done
rm -rf "$t/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" -I "$framework" \
	-J "$t/r-tmp" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
# Each R.java goes to a flat folder named after its package, so that the compiler's exclusion of the first commit's
# R pieces (com/norribex/foyue/R*.java) doesn't match the generated one.
for r in $(cd "$t/r-tmp" && find . -name R.java); do
	pkg=$(dirname "${r#./}" | tr / .)
	mkdir -p "$t/generated-sources/r/$pkg"
	cp "$t/r-tmp/$r" "$t/generated-sources/r/$pkg/R.java"
done
base=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.norribex.foyue
PROPS
