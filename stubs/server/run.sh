#!/usr/bin/env bash
# Starts the stand-in for the app's backend servers (StandInServer.java) on 127.0.0.1:443.
# Usage (from the project root): bash stubs/server/run.sh KEYSTORE PASSWORD [RECORD_DIR]
# Makes the PKCS12 keystore KEYSTORE (self-signed, one certificate naming every host) if it is missing.
# The same file serves as the client's trust store:
#   -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=PASSWORD
set -euo pipefail
KEYSTORE="$1"; PASSWORD="$2"; RECORD_DIR="${3:-$(dirname "$KEYSTORE")}"
if [ ! -f "$KEYSTORE" ]; then
    mkdir -p "$(dirname "$KEYSTORE")"
    keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
        -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASSWORD" -keypass "$PASSWORD" \
        -dname "CN=stand-in server" \
        -ext "SAN=dns:splash.example,dns:console.example,dns:learn.example,dns:feeds.example,dns:apps.example,dns:app-backend.example,dns:localhost,ip:127.0.0.1"
fi
exec java stubs/server/StandInServer.java "$KEYSTORE" "$PASSWORD" stubs/server/data "$RECORD_DIR"
