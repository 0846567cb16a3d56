#!/usr/bin/env bash
# Starts one program of the box the way the box's page starts it, with the stand-ins of the
# box's hosts (not part of the product):
#   bash stubs/start.sh dorsania|bmxedit|wapedit|visu
# Builds the jar, signs it and gnu-regexp into target/web with a throwaway key made here (the
# applets open sockets to port 1735, which the applet sandbox refuses to unsigned code), starts
# the web stand-in (port 80) and the BMX stand-in (port 1735) unless something listens there,
# then runs the program's JNLP in IcedTea-Web (javaws), answering its questions with YES.
# EVBELOR_HOST names this machine (default localhost); BROWSER=echo prints what the program asks
# the host to show.
set -e
cd "$(dirname "$0")/.."
host=${EVBELOR_HOST:-localhost}
web=target/web
mvn -q -B package -DskipTests
mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -Dmdep.stripVersion=true -DoutputDirectory=$web
cp target/evbelor-1.0.jar $web/evbelor.jar
[ -f target/wegwerf.jks ] || keytool -genkeypair -keystore target/wegwerf.jks -storepass wegwerf \
  -alias evbelor -keyalg RSA -validity 30 -dname "CN=evbeLor Test" >/dev/null 2>&1
for jar in $web/evbelor.jar $web/gnu-regexp.jar; do
  jarsigner -keystore target/wegwerf.jks -storepass wegwerf $jar evbelor >/dev/null
done
laeuft() { (exec 3<>/dev/tcp/localhost/$1) 2>/dev/null; }
if ! laeuft 80; then
  nohup java -Dfile.encoding=ISO-8859-1 stubs/WebServer.java >target/webserver.log 2>&1 &
fi
if ! laeuft 1735; then
  nohup java -Dfile.encoding=ISO-8859-1 stubs/BmxServer.java >target/bmxserver.log 2>&1 &
fi
for i in $(seq 50); do laeuft 80 && laeuft 1735 && break; sleep 0.2; done
yes YES | BROWSER=${BROWSER:-echo} javaws -J-Dfile.encoding=ISO-8859-1 -Xnofork -headless "http://$host/$1.jnlp"
