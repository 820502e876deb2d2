#!/bin/sh
# Builds the native stand-ins (see the comment at the top of each .c file) into the folder $1,
# which the JVM is then pointed at with -Djava.library.path.
set -e
out="${1:?usage: build.sh <output folder>}"
src="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
for lib in rdk gmp cachecert TKHooklib androidbridge; do
    gcc -shared -fPIC -O2 -o "$out/lib$lib.so" "$src/empty.c"
done
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libauth.so" "$src/auth.c"
