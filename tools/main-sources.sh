#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): copies src/main/java into target/main-sources,
# leaving out each file named in build-excluded.txt (one path under src/main/java a line; # comments).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/main-sources
rm -rf "$out" && mkdir -p "$out"
(cd src/main/java && find . -name '*.kt' -o -name '*.java') | sed 's#^\./##' | sort > target/all-sources.txt
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build-excluded.txt | sort -u > target/excluded-sources.txt
comm -23 target/all-sources.txt target/excluded-sources.txt > target/built-sources.txt
(cd src/main/java && tar cf - -T ../../../target/built-sources.txt) | (cd "$out" && tar xf -)
echo "main-sources.sh: $(wc -l < target/built-sources.txt) of $(wc -l < target/all-sources.txt) source files built"
