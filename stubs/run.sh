#!/usr/bin/env bash
# Runs a command (the tests, or the app) with the server stand-in, stubs/StockScanServer.java, serving on
# 127.0.0.1:443, then stops it. Makes the stand-in's self-signed certificate and the app's trust store first.
set -euo pipefail
cd "$(dirname "$0")/.."
keys=stubs/keys
if [ ! -f $keys/trust.p12 ]; then
  mkdir -p $keys
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=dashboard.company.example \
    -ext SAN=dns:dashboard.company.example,dns:scan-portal.example,dns:dashboard.stockscan.example,dns:reports.example,dns:localhost \
    -storetype PKCS12 -keystore $keys/server.p12 -storepass stockscan -keypass stockscan
  keytool -exportcert -alias stub -keystore $keys/server.p12 -storepass stockscan -file $keys/stub.cer
  keytool -importcert -noprompt -alias stub -file $keys/stub.cer -storetype PKCS12 -keystore $keys/trust.p12 -storepass stockscan
fi
java stubs/StockScanServer.java $keys/server.p12 stockscan &
server=$!
trap 'kill $server' EXIT
until (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null; do
  kill -0 $server || exit 1
  sleep 0.2
done
"$@"
