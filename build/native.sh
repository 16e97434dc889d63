#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): builds the native engine stand-in stubs/native/secasys.c with gcc and
# the JDK's JNI headers into target/native/libsecasys.so (tests load it through java.library.path).
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$base/target/native"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$base/target/native/libsecasys.so" "$base/stubs/native/secasys.c"
