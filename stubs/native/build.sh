#!/bin/sh
# Stand-in for the app's native library datas_lib: compiles datas_lib.c into OUTDIR/libdatas_lib.so
# for this machine (x86_64 or arm64). Usage: build.sh OUTDIR
set -e
out=${1:?usage: build.sh OUTDIR}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libdatas_lib.so" "$(dirname "$0")/datas_lib.c"
