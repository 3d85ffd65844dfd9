#!/usr/bin/env bash
# Runs the start command's host (dev/AppLaunch) on the lead's hrun copy: PNGs into target/screens.
set -uo pipefail
H=/work/dev/h/lead; M=/work/main; T=$M/target
OUT=$(mktemp -d /tmp/launch.XXXXXX)
LIB=$(tr ':' '\n' < /work/dev/testcp.txt | grep -v '\.aar$' | paste -sd:)
TCP="$H/tcfg:$T/test-classes:$T/aar-test-classes:$H/classes:$T/aar-classes:$LIB"
{ find $M/src/test/java/com/dalronia/carrytreasure/dev $M/stubs/server/java -name "*.java"; echo $M/src/test/java/com/dalronia/carrytreasure/AppHost.java; } > $OUT/files
javac -nowarn -proc:none -encoding UTF-8 --release 17 -d $OUT/c -cp "$TCP" @$OUT/files 2>&1 | grep -v '^Note:'
cp -r $M/src/test/resources/. $M/stubs/server/resources/. $OUT/c/ 2>/dev/null
cd $M && java -Xmx4g -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false -cp "$OUT/c:$TCP" com.dalronia.carrytreasure.dev.AppLaunch
rc=$?; rm -rf $OUT; exit $rc
