#!/bin/sh
# Starts NavBrowser in MicroEmulator (Swing window) with its jar, its JAD and the FileSystem
# (JSR-75) extension. Data (card folders, settings, record stores) stay in target/home.
# Extra JVM settings go in JAVA_OPTS; under Xvfb: xvfb-run -a -s "-screen 0 800x900x24" ./run.sh
cd "$(dirname "$0")"
[ -f target/navbrowser.jar ] || mvn -B -q package -DskipTests || exit 1
mkdir -p target/home
# The phone API and connection stand-ins (stubs/) go ahead of MicroEmulator's jars: it looks up
# javax.* classes and the sms:/comm: connection handlers on the system class path. The MIDlet is
# loaded from the system class path too: MicroEmulator's own MIDlet loader can't read the JDK's
# org.xml.sax classes that the licence and tour parsers use.
(cd target/classes && jar cf ../stubs.jar javax com org standin) || exit 1
exec java -Duser.home="$PWD/target/home" $JAVA_OPTS -cp "target/stubs.jar:target/navbrowser.jar:$(cat target/classpath.txt)" \
  org.microemu.app.Main --usesystemclassloader --impl org.microemu.cldc.file.FileSystem \
  --propertiesjad src/main/jad/NavBrowser.jad \
  fendelor.apps.navBrowser.NavBrowser "$@"
