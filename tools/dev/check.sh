#!/usr/bin/env bash
# Quick compile check of some source files (not the full build).
# usage: /work/dev/check.sh [-r RESDIR] FILE_OR_DIR...   (.kt and .java; dirs are searched)
# Compiles them together (Kotlin first, then Java) against: the libraries (AAR classes, jars,
# android-all), the R class of the last green build, and /work/dev/snapshot/classes (the classes
# of the last green full build of /work/main). Output goes to a temp dir that is removed.
# Add the files your files depend on (e.g. other new files of yours) to the same call.
set -uo pipefail
RES=/work/main/src/main/res
if [ "${1:-}" = "-r" ]; then RES=$2; shift 2; fi
OUT=$(mktemp -d /tmp/check.XXXXXX); trap 'rm -rf "$OUT"' EXIT
files=(); for a in "$@"; do if [ -d "$a" ]; then while IFS= read -r f; do files+=("$f"); done < <(find "$a" -name '*.kt' -o -name '*.java'); else files+=("$a"); fi; done
CP="/work/dev/snapshot/classes:$(cat /work/dev/libcp.txt)"
kts=(); javas=(); for f in "${files[@]}"; do case $f in *.kt) kts+=("$f");; *.java) javas+=("$f");; esac; done
rc=0
if [ ${#kts[@]} -gt 0 ]; then
  java -Xmx6g -cp "$(cat /work/dev/kjvm.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$OUT" -classpath "$CP" \
    -jvm-target 17 -no-stdlib -no-reflect -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn \
    -Xplugin=/root/.m2/repository/org/jetbrains/kotlin/kotlin-android-extensions/1.7.22/kotlin-android-extensions-1.7.22.jar \
    -P plugin:org.jetbrains.kotlin.android:package=com.dalronia.saleshelper \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$RES" \
    -P plugin:org.jetbrains.kotlin.android:features=views "${kts[@]}" "${javas[@]}" 2>&1 | grep -v '^warning' ; rc=${PIPESTATUS[0]}
fi
if [ $rc -eq 0 ] && [ ${#javas[@]} -gt 0 ]; then
  javac -nowarn -proc:none -Xmaxerrs 500 -encoding UTF-8 --release 17 -d "$OUT" -cp "$OUT:$CP" "${javas[@]}" 2>&1 | grep -v '^Note:'; rc=${PIPESTATUS[0]}
fi
[ $rc -eq 0 ] && echo "CHECK OK (${#kts[@]} kt, ${#javas[@]} java)" || echo "CHECK FAILED"
exit $rc
