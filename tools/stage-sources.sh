#!/usr/bin/env bash
# Phase "initialize": copy src/main/java (and each stubs/<library>/ tree) to target/staged-src, leaving out every path
# listed in build/excluded-sources.txt. Both kotlinc and javac compile ONLY the staged
# tree, so one list governs both compilers.
#   list format: one path per line, relative to src/main/java; a directory excludes
#   everything below it; blank lines and '#' comments are ignored.
set -euo pipefail
cd "$(dirname "$0")/.."
SRC=src/main/java
OUT=target/staged-src
LIST=${EXCLUDE_LIST:-build/excluded-sources.txt}

rm -rf "$OUT"
mkdir -p "$OUT"
[ -d "$SRC" ] || exit 0

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
: > "$tmp/excl"
[ -f "$LIST" ] && sed -e 's/#.*//' -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' \
                     -e 's#^\./##' -e 's#/*$##' -e '/^$/d' "$LIST" >> "$tmp/excl"
(cd "$SRC" && find . -type f | sed 's#^\./##' | LC_ALL=C sort) > "$tmp/all"

# keep = all files that neither equal an excluded path nor lie below an excluded directory
awk -v exfile="$tmp/excl" -v used="$tmp/used" '
  BEGIN { while ((getline l < exfile) > 0) ex[l]=1 }
  { keep=1; p=$0
    while (1) { if (p in ex) { keep=0; hit[p]=1; break }
                i=match(p, /\/[^\/]*$/); if (!i) break; p=substr(p, 1, i-1) }
    if (keep) print }
  END { for (e in hit) print e > used }' "$tmp/all" > "$tmp/keep"
touch "$tmp/used"

# warn about list entries that matched nothing (typos, moved files)
LC_ALL=C sort -u "$tmp/excl" | comm -23 - <(LC_ALL=C sort -u "$tmp/used") | sed 's/^/[stage-sources] WARNING: excluded path matches nothing: /' >&2 || true

tar -C "$SRC" -cf - -T "$tmp/keep" | tar -C "$OUT" -xf -
# stand-ins for outside code that no registry serves: stubs/<library>/<package path>
# (stubs/server, the server replacement, is test code: build-helper adds it to the test sources)
for d in stubs/*/; do
  [ -d "$d" ] && [ "$d" != stubs/server/ ] && cp -r "$d." "$OUT/"
done
echo "[stage-sources] $(wc -l < "$tmp/keep") of $(wc -l < "$tmp/all") files staged ($(wc -l < "$tmp/excl") exclusion entries)"
