#!/usr/bin/env bash
# Build step of the stand-ins: the printer makers' libraries (C stand-ins) and, once, the
# backend stand-in's TLS keystore, which the program and the tests use as their trust store.
set -e
alvo=${1:-target}
cd "$(dirname "$0")"
mkdir -p "$alvo/native"
gcc -shared -fPIC -o "$alvo/native/libmp2032.so" native/mp2032.c
gcc -shared -fPIC -o "$alvo/native/libDarumaFramework.so" native/DarumaFramework.c
if [ ! -f "$alvo/backend.p12" ]; then
	keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=ws.backend.example \
		-ext SAN=dns:ws.backend.example,dns:node.backend.example -storetype PKCS12 \
		-keystore "$alvo/backend.p12" -storepass systembridge
fi
