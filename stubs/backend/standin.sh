#!/usr/bin/env bash
# Stand-in for the app's PHP backend, for development and tests: builds and runs it.
#   standin.sh prepare <dir>         key store + trust store (if absent or older than the hosts file)
#                                    in <dir>, and the compiled server in <dir>/classes
#   standin.sh run <dir> [port]      runs the server (default port 443) with seed.txt, files/ and <dir>/uploads
# The app's JVM then needs: -Djdk.net.hosts.file=<this dir>/hosts
#   -Djavax.net.ssl.trustStore=<dir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PASS=changeit

usage() { echo "usage: $0 prepare <dir> | run <dir> [port]" >&2; exit 2; }

[ $# -ge 2 ] || usage
MODE="$1"
DIR="$(mkdir -p "$2" && cd "$2" && pwd)"

case "$MODE" in
  prepare)
    KS="$DIR/keystore.p12" TS="$DIR/truststore.p12" CERT="$DIR/standin.crt"
    if [ ! -f "$KS" ] || [ ! -f "$TS" ] || [ "$HERE/hosts" -nt "$KS" ]; then
      rm -f "$KS" "$TS" "$CERT"
      SAN="$(awk '!/^[[:space:]]*(#|$)/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$HERE/hosts")"
      keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=standin backend, O=development stand-in" -ext "SAN=$SAN" \
        -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" -noprompt
      keytool -exportcert -alias standin -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -rfc -file "$CERT"
      keytool -importcert -noprompt -alias standin -file "$CERT" -keystore "$TS" -storetype PKCS12 -storepass "$PASS"
    fi
    rm -rf "$DIR/classes"
    mkdir -p "$DIR/classes" "$DIR/uploads"
    javac --release 17 -encoding UTF-8 -d "$DIR/classes" "$HERE"/src/standin/*.java
    ;;
  run)
    PORT="${3:-443}"
    mkdir -p "$DIR/uploads"
    exec java -cp "$DIR/classes" standin.Main --port "$PORT" --seed "$HERE/seed.txt" --files "$HERE/files" \
      --uploads "$DIR/uploads" --keystore "$DIR/keystore.p12" --storepass "$PASS"
    ;;
  *) usage ;;
esac
