#!/bin/sh
# The certificate of the AMap place search stand-in (stubs/amap): a self-signed one for *.amap.com
# in $1/amap.p12 (the stand-in's TLS side) and the same certificate alone in $1/trust.p12, the trust
# store the test JVMs are given (javax.net.ssl.trustStore). Made once; password changeit.
set -e
out="${1:?usage: cert.sh <output folder>}"
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/amap.p12" "$out/amap.cer"
keytool -genkeypair -alias amap -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=*.amap.com" \
    -ext "SAN=dns:*.amap.com,dns:amap.com" -keystore "$out/amap.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -alias amap -keystore "$out/amap.p12" -storepass changeit -file "$out/amap.cer"
keytool -importcert -noprompt -alias amap -file "$out/amap.cer" -keystore "$out/trust.p12" \
    -storetype PKCS12 -storepass changeit
