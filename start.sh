#!/bin/bash
# The start: the stand-ins, then the app from its launcher under Robolectric, signed in as the given user.
#   bash start.sh [user] [password]        (default: zhangsan Zs@2024, a user of stubs/server/data/users.json)
set -eo pipefail
cd "$(dirname "$0")"
bash stubs/install.sh
work=$(mktemp -d)
bash stubs/chat/start-prosody.sh "$work" >/dev/null
trap 'bash stubs/chat/stop-prosody.sh "$work" >/dev/null' EXIT
mvn -B -q test-compile surefire:test@default-test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Drun.user="${1:-zhangsan}" -Drun.password="${2:-Zs@2024}" | grep -v '^\[Robolectric\] WARN'
