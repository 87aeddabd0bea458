#!/usr/bin/env bash
# Starts Equinox with the platform jars that `mvn package` gathered in target/platform, the bundles
# it packed in target/bundles (this bundle, the stand-ins, the example and the tests) and a folder
# bundle org.apache.batik.css for the CSS engine, under the given application id.
# Usage: ./launch.sh APPLICATION_ID [more Equinox arguments]
set -eu
cd "$(dirname "$0")"
app=$1; shift
t=$PWD/target
run=$t/run/$app
rm -rf "$run"; mkdir -p "$run/config" "$run/batik"

# The CSS engine requires a bundle org.apache.batik.css, which no jar on Maven Central is:
# one folder bundle holds batik and its helpers and exports all their packages.
cp=""; pkgs=""
for jar in "$t"/platform/{batik-,xml-apis-ext-,xmlgraphics-commons-,commons-logging-,commons-io-}*.jar; do
	cp -f "$jar" "$run/batik/"
	cp="$cp,$(basename "$jar")"
	pkgs="$pkgs $(unzip -Z1 "$jar" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / .)"
done
exports=$(printf '%s\n' $pkgs | sort -u | sed '/^org\.w3c\.css\.sac/s/$/;version="1.3.0"/' | paste -sd,)
mkdir -p "$run/batik/META-INF"
printf '%s\n' "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" \
	"Bundle-SymbolicName: org.apache.batik.css" "Bundle-Version: 1.17.0" \
	"Bundle-ClassPath: ${cp#,}" "Export-Package: $exports" \
	| while IFS= read -r line; do printf '%s\n' "$line" | fold -b -w 71 | sed '2,$s/^/ /'; done \
	> "$run/batik/META-INF/MANIFEST.MF"

bundles="reference:file:$run/batik"
for jar in "$t"/platform/*.jar "$t"/bundles/*.jar; do
	name=$(basename "$jar")
	case $name in
		org.eclipse.osgi-[0-9]*|batik-*|xml-apis-ext-*|xmlgraphics-commons-*|commons-logging-*|commons-io-*) continue ;;
	esac
	unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
	case $name in
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start ;;
		org.eclipse.core.runtime-*|com.ibm.cic.common.ui.swt.jar) level=@start ;;
		*) level= ;;
	esac
	bundles="$bundles,reference:file:$jar$level"
done

cat > "$run/config/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
osgi.parentClassloader=app
org.osgi.framework.bootdelegation=org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*
INI

java=${JAVA_HOME:+$JAVA_HOME/bin/}java
exec "$java" -cp "$(ls "$t"/platform/org.eclipse.osgi-[0-9]*.jar):$(ls "$t"/platform/junit-*.jar):$(ls "$t"/platform/hamcrest-*.jar)" \
	Launch.java \
	-configuration "file:$run/config/" -data "$run/data" -consoleLog "$@"
