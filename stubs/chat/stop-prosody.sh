#!/bin/bash
# Stand-in for the chat server's XMPP side: stops the prosody that start-prosody.sh started in the
# same work directory (by its pid), if it runs.
#   stubs/chat/stop-prosody.sh [workdir (/tmp/chat-prosody)]
work="${1:-/tmp/chat-prosody}"
pidfile="$work/prosody.run.pid"
[ -f "$pidfile" ] || exit 0
pid="$(cat "$pidfile")"
if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for i in $(seq 1 50); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.1
    done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
fi
rm -f "$pidfile"
exit 0
