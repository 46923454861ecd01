#!/bin/bash
# Starts the stand-in XMPP server (prosody, configured by prosody.cfg.lua) in the background on
# 127.0.0.1:5222, with a fresh self-signed certificate for localhost that the test JVM trusts through
# target/xmpp/truststore.p12 (pom.xml's surefire argLine). Data, log, pid and certificate live in
# target/xmpp (not committed); the REST replacement adds the accounts (ProsodyAccounts).
set -euo pipefail
cd "$(dirname "$0")/../.."
export FLING_XMPP_DIR="$PWD/target/xmpp"
rm -rf "$FLING_XMPP_DIR" && mkdir -p "$FLING_XMPP_DIR/data"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
    -keyout "$FLING_XMPP_DIR/localhost.key" -out "$FLING_XMPP_DIR/localhost.crt" 2>/dev/null
keytool -importcert -noprompt -alias localhost -file "$FLING_XMPP_DIR/localhost.crt" \
    -keystore "$FLING_XMPP_DIR/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
nohup prosody -F --config "$PWD/stubs/xmpp/prosody.cfg.lua" >"$FLING_XMPP_DIR/stdout.log" 2>&1 &
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.1
done
echo "prosody did not start, see $FLING_XMPP_DIR" >&2 && exit 1
