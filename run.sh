#!/bin/sh
# Starts NavBrowser in MicroEmulator (Swing window) with its jar, its JAD and the FileSystem
# (JSR-75) extension. Data (card folders, settings, record stores) stay in target/home.
# Extra JVM settings go in JAVA_OPTS; under Xvfb: xvfb-run -a -s "-screen 0 800x900x24" ./run.sh
cd "$(dirname "$0")"
[ -f target/navbrowser.jar ] || mvn -B -q package -DskipTests || exit 1
mkdir -p target/home
exec java -Duser.home="$PWD/target/home" $JAVA_OPTS -cp "$(cat target/classpath.txt)" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/navbrowser.jar --propertiesjad src/main/jad/NavBrowser.jad \
  fendelor.apps.navBrowser.NavBrowser "$@"
