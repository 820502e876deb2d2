#!/bin/bash
# Installs the Debian packages that the build and the stand-ins need, when they are missing.
set -e
need=""
command -v aapt >/dev/null || need="$need aapt"
command -v gcc >/dev/null || need="$need gcc"
command -v prosody >/dev/null || need="$need prosody"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
    # the tests start their own prosody on loopback (stubs/chat/start-prosody.sh), not the system's
    if [ -x /etc/init.d/prosody ]; then /etc/init.d/prosody stop >/dev/null 2>&1 || true; fi
fi
