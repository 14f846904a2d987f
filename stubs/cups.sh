#!/usr/bin/env bash
# Stand-in for the system printer: the CUPS queue "termica", which sends what it is given unchanged
# to socket://127.0.0.1:9100, where the listener that stubs.Backend starts appends it to a file.
# Installs Debian's cups where it is missing and starts cupsd.
set -e
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd >/dev/null
fi
for i in $(seq 30); do
	lpstat -r 2>/dev/null | grep -q "is running" && break
	pgrep -x cupsd >/dev/null || cupsd
	sleep 1
done
lpadmin -p termica -E -v socket://127.0.0.1:9100
