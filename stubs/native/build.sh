#!/bin/sh
# Builds the JNI stand-ins libdecoder.so (libzbar, libjpeg) and libocropt.so into the folder given, e.g. target/native.
set -e
out=${1:-target/native}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libdecoder.so" "$here/decoder.c" -lzbar -ljpeg
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libocropt.so" "$here/ocropt.c"
