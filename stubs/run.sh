#!/usr/bin/env bash
# The start here, after `mvn -B package`: lays a fresh service folder target/service with the stand-ins under the
# names the code gives them, starts the stand-in vendor server, then the guardian in that folder, proxied through it.
set -e
cd "$(dirname "$0")/.."
PORT=$(sed -n 's|^rest.server.url=http://localhost:\([0-9]*\)/$|\1|p' config/url_config.properties)
SERVICE=target/service
rm -rf "$SERVICE" "$SERVICE"\\*
mkdir -p "$SERVICE" target/updates
for wrapper in nielsen-client.exe nielsen-guardian.exe; do cp stubs/winsw.sh "$SERVICE\\$wrapper"; done
for settings in config.properties url_config.properties; do cp "config/$settings" "$SERVICE\\config\\$settings"; done
java stubs/VendorServer.java "$PORT" target/updates &
SERVER=$!
trap "kill $SERVER" EXIT
cd "$SERVICE"
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -jar ../nielsen-guardian.jar
