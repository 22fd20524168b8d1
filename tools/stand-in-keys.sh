#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-test-resources): makes the release backend stand-in's
# self-signed TLS key for api.release-origin.example (target/stand-in/backend.p12) and a trust
# store holding its certificate (target/stand-in/truststore.p12), once per build directory. Both
# are throwaway test material, never committed.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stand-in
[ -f "$out/truststore.p12" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
keytool -genkeypair -alias release-backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.release-origin.example -ext SAN=dns:api.release-origin.example \
  -storetype PKCS12 -keystore "$out/backend.p12" -storepass stand-in -keypass stand-in
keytool -exportcert -alias release-backend -keystore "$out/backend.p12" -storepass stand-in -file "$out/backend.cer"
keytool -importcert -noprompt -alias release-backend -file "$out/backend.cer" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass stand-in
echo "stand-in-keys.sh: $out/backend.p12 and $out/truststore.p12"
