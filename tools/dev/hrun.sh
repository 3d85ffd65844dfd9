#!/usr/bin/env bash
# Helper's own quick build + test run, without touching /work/main/target.
# usage: /work/dev/hrun.sh NAME [-c MAINFILE]... [TestClass...]
#  - NAME: your helper name; your classes live in /work/dev/h/NAME (copied from the lead's last
#    green build on first use; `rm -rf /work/dev/h/NAME` to start over from it).
#  - -c FILE: recompile this main source file (.kt/.java under /work/main/src/main/java or stubs/)
#    into your classes (pass every main file you changed since the last call; Kotlin and Java files
#    are compiled together against your classes).
#  - resources: src/main/res is packaged again each call into your own resources.ap_; adding a NEW
#    resource name (layout, id, string...) changes R and is refused: ask the lead for it.
#  - then JUnit runs the given test classes (src/test/java + stubs/server are compiled each call).
set -uo pipefail
NAME=$1; shift
H=/work/dev/h/$NAME; M=/work/main; T=$M/target
[ -d $H/classes ] || { mkdir -p $H; cp -r $T/fp-classes $H/classes; }
kts=(); javas=(); tests=()
while [ $# -gt 0 ]; do case $1 in -c) case $2 in *.kt) kts+=("$2");; *.java) javas+=("$2");; esac; shift 2;; *) tests+=("$1"); shift;; esac; done
# resources
res_args=(-S $M/src/main/res); pkgs=()
while IFS= read -r mf; do d=$(dirname "$mf"); pkg=$(tr '\n' ' ' < "$mf" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ] && [ "$pkg" != com.dalronia.saleshelper ]; then pkgs+=("$pkg"); fi
done < <(find "$T/aar" -name AndroidManifest.xml 2>/dev/null | LC_ALL=C sort)
pkgs+=(org.feezu.liuli.timeselector)
rm -rf $H/gen; mkdir -p $H/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M $M/src/main/AndroidManifest.xml "${res_args[@]}" $( [ -d $M/src/main/assets ] && echo -A $M/src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $H/gen --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $H/resources.ap_ || exit 1
# new resource names are allowed (they take free ids); an id the base build holds must keep its number
if [ -n "$(comm -23 <(grep -o "int [A-Za-z0-9_]* *= *0x[0-9a-f]*" /work/dev/base-R.java | sort -u) <(grep -o "int [A-Za-z0-9_]* *= *0x[0-9a-f]*" $H/gen/com/dalronia/saleshelper/R.java | sort -u))" ]; then
  echo "hrun: an existing resource id changed number (R differs from the lead's build): keep public.xml as it is"; exit 2; fi
if ! cmp -s <(grep "static final int" $H/gen/com/dalronia/saleshelper/R.java) <(grep "static final int" /work/dev/base-R.java); then
  find $H/gen -name R.java > $H/gen/files; javac -nowarn -proc:none --release 17 -d $H/classes @$H/gen/files || exit 2; fi
mkdir -p $H/tcfg/com/android/tools
cat > $H/tcfg/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$M/src/main/AndroidManifest.xml
android_merged_resources=$M/src/main/res
android_merged_assets=$M/src/main/assets
android_resource_apk=$H/resources.ap_
android_custom_package=com.dalronia.saleshelper
PROPS
CP="$H/classes:$(cat /work/dev/libcp.txt)"
if [ ${#kts[@]} -gt 0 ]; then
  KO=$(mktemp -d /tmp/hk.XXXXXX)
  exec 8>/tmp/hrun-kotlinc.lock; flock 8   # one kotlinc at a time (memory)
  java -Xmx4g -cp "$(cat /work/dev/kjvm.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d $KO -classpath "$CP" \
    -jvm-target 17 -no-stdlib -no-reflect -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn \
    -Xplugin=/root/.m2/repository/org/jetbrains/kotlin/kotlin-android-extensions/1.7.22/kotlin-android-extensions-1.7.22.jar \
    -P plugin:org.jetbrains.kotlin.android:package=com.dalronia.saleshelper -P "plugin:org.jetbrains.kotlin.android:variant=main;$M/src/main/res" \
    -P plugin:org.jetbrains.kotlin.android:features=views "${kts[@]}" "${javas[@]}" 2>&1 | grep -v '^warning'; [ ${PIPESTATUS[0]} -eq 0 ] || { echo "hrun: kotlinc failed"; rm -rf $KO; exit 3; }
  cp -r $KO/. $H/classes/; rm -rf $KO; flock -u 8
fi
if [ ${#javas[@]} -gt 0 ]; then
  javac -nowarn -proc:none -encoding UTF-8 --release 17 -d $H/classes -cp "$CP" "${javas[@]}" 2>&1 | grep -v '^Note:'; [ ${PIPESTATUS[0]} -eq 0 ] || { echo "hrun: javac failed"; exit 3; }
fi
[ ${#tests[@]} -gt 0 ] || exit 0
OUT=$(mktemp -d /tmp/hrun.XXXXXX)
LIB=$(tr ':' '\n' < /work/dev/testcp.txt | grep -v '\.aar$' | paste -sd:)
TCP="$H/tcfg:$T/test-classes:$T/aar-test-classes:$H/classes:$T/aar-classes:$LIB"
{ find $M/src/test/java/com/dalronia/carrytreasure/dev $M/stubs/server/java -name '*.java'; echo $M/src/test/java/com/dalronia/carrytreasure/AppHost.java
  for t in "${tests[@]}"; do f=$M/src/test/java/$(echo "$t" | tr . /).java; [ -f "$f" ] && echo "$f"; done; } | sort -u > $OUT/files   # only the named tests (others may be mid-edit)
javac -nowarn -proc:none -encoding UTF-8 --release 17 -d $OUT/c -cp "$TCP" @$OUT/files 2>&1 | grep -v '^Note:'
cp -r $M/src/test/resources/. $M/stubs/server/resources/. $OUT/c/ 2>/dev/null
# at most 3 test JVMs at once (memory): take a free slot
while :; do for i in 1 2 3; do exec 9>/tmp/hrun-junit-$i.lock; flock -n 9 && break 2; done; sleep 3; done
cd $M && java -Xmx3g -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false -cp "$OUT/c:$TCP" org.junit.runner.JUnitCore "${tests[@]}"
rc=$?; rm -rf $OUT; exit $rc
