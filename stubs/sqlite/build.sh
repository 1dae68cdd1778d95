#!/usr/bin/env bash
# Builds the core-lib stand-in (core-lib.c, JNI over the system libsqlite3) into <out>/libcore-lib.so.
# Usage: build.sh <java.home> <out dir>     (run by Maven in the compile phase)
set -euo pipefail
JAVA_HOME_DIR=$1
OUT=$2
SRC=$(cd "$(dirname "$0")" && pwd)/core-lib.c
LIB=$OUT/libcore-lib.so
[ -f "$LIB" ] && [ "$LIB" -nt "$SRC" ] && exit 0

# jni.h sits in <java.home>/include, jni_md.h in include/<os>; a JRE-only java.home has no include/.
INC=""
for home in "$JAVA_HOME_DIR" "$JAVA_HOME_DIR/.." "$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"; do
  if [ -f "$home/include/jni.h" ]; then INC=$(cd "$home/include" && pwd); break; fi
done
[ -n "$INC" ] || { echo "stubs/sqlite/build.sh: jni.h not found (need a JDK)" >&2; exit 1; }
[ -f /usr/include/sqlite3.h ] || { echo "stubs/sqlite/build.sh: sqlite3.h missing (apt-get install libsqlite3-dev)" >&2; exit 1; }

mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$INC" -I"$INC/linux" -o "$LIB" "$SRC" -lsqlite3
echo "stubs/sqlite/build.sh: built $LIB"
