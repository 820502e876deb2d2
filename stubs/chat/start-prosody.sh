#!/bin/bash
# Stand-in for the chat server's XMPP side (the maker's server, domain "fydj"): starts Debian's
# prosody on 127.0.0.1 with stubs/chat/prosody.cfg.lua, its data, pid and log under the work
# directory, one account for each user of the app server's stand-in (stubs/server/data/users.json)
# with the chat password the app signs in with (ChatService.password), and waits until it answers.
#   stubs/chat/start-prosody.sh [workdir (/tmp/chat-prosody)]      stop: stubs/chat/stop-prosody.sh [workdir]
# Settings (environment): CHAT_C2S_PORT (5222, the port XmppConnectTool dials), CHAT_COMPONENT_PORT
# (5347) and CHAT_COMPONENT_SECRET (linktime-group) for stubchat.GroupComponent, CHAT_PASSWORD
# (PASSWORD_PLACEHOLDER), CHAT_USERS (the users.json to read).
set -e
here="$(cd "$(dirname "$0")" && pwd)"
work="$(mkdir -p "${1:-/tmp/chat-prosody}" && cd "${1:-/tmp/chat-prosody}" && pwd)"
c2s_port="${CHAT_C2S_PORT:-5222}"
component_port="${CHAT_COMPONENT_PORT:-5347}"
secret="${CHAT_COMPONENT_SECRET:-linktime-group}"
password="${CHAT_PASSWORD:-PASSWORD_PLACEHOLDER}"
users="${CHAT_USERS:-$here/../server/data/users.json}"

command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
"$here/stop-prosody.sh" "$work"
for port in "$c2s_port" "$component_port"; do
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
        echo "port $port is taken by another program (a system prosody? /etc/init.d/prosody stop)" >&2
        exit 1
    fi
done

sed -e "s|@WORKDIR@|$work|g" -e "s|@MODULES@|$here/prosody-modules|g" -e "s|@C2S_PORT@|$c2s_port|g" \
    -e "s|@COMPONENT_PORT@|$component_port|g" -e "s|@SECRET@|$secret|g" \
    "$here/prosody.cfg.lua" > "$work/prosody.cfg.lua"

# accounts: internal_plain keeps data/<host>/accounts/<user>.dat (names with other than
# letters and digits are %xx-encoded, as prosody's datamanager does)
accounts="$work/data/fydj/accounts"
rm -rf "$work/data"
mkdir -p "$accounts" "$work/certs"
for id in $(grep -o '"id": *"[^"]*"' "$users" | sed 's/.*"\([^"]*\)"$/\1/' | tr 'A-Z' 'a-z'); do
    file=""
    for ((i = 0; i < ${#id}; i++)); do
        c="${id:i:1}"
        if [[ "$c" =~ [a-z0-9] ]]; then file="$file$c"; else file="$file$(printf '%%%02x' "'$c")"; fi
    done
    printf 'return {\n\t["password"] = "%s";\n};\n' "$password" > "$accounts/$file.dat"
done

nohup prosody --config "$work/prosody.cfg.lua" -F > "$work/prosody.out" 2>&1 < /dev/null &
echo $! > "$work/prosody.run.pid"
for i in $(seq 1 100); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$c2s_port") 2>/dev/null; then
        echo "prosody: 127.0.0.1:$c2s_port (c2s), 127.0.0.1:$component_port (component linktimegroup.fydj), work $work"
        exit 0
    fi
    kill -0 "$(cat "$work/prosody.run.pid")" 2>/dev/null || break
    sleep 0.1
done
echo "prosody did not start; see $work/prosody.out and $work/prosody.log" >&2
cat "$work/prosody.out" >&2
exit 1
