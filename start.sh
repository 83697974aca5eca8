#!/usr/bin/env bash
# Starts the Eclipse IDE that the build puts in target/ide, with this plug-in installed from its
# folder: target/classes, or the folder given as first argument.
set -e
plugin=$(realpath "${1:-$(dirname "$0")/target/classes}")
cd "$(dirname "$0")"
for jar in "$PWD"/target/ide/*.jar; do
	case $jar in
	*/org.eclipse.osgi-[0-9]*) osgi=$jar; continue ;;
	*/org.eclipse.core.runtime-* | */org.apache.felix.scr-* | */org.eclipse.equinox.event-* | */org.apache.aries.spifly.*) jar=$jar@start ;;
	esac
	bundles+=reference:file:$jar,
done
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dosgi.bundles="${bundles}reference:file:$plugin" -jar "$osgi" -clean -consoleLog \
	-configuration target/configuration -data target/workspace -application org.eclipse.ui.ide.workbench
