#!/usr/bin/env bash
# start.sh [PATH-PREFIX...]: compile the start classes (Application, launcher, main screen, and any
# files given in START_EXTRA) with javac finding every other class on the source path, so the
# errors printed are those of the files the start really reaches. Needs `mvn generate-sources`
# once (target/classpath.txt, target/classes, target/generated-sources/r). With prefixes, prints
# only the errors of files under them (e.g. com/dalvotix/client/myhome); '!prefix' leaves a prefix out.
cd "$(dirname "$0")/../.."
out=$(mktemp -d)
src=src/main/java/com/dalvotix/client
javac -J-Xmx${JC_MEM:-3g} -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 500000 \
  -XDshould-stop.ifError=FLOW -implicit:class -Xprefer:source \
  -cp "target/classes:$(cat target/classpath.txt)" -sourcepath src/main/java:stubs:target/generated-sources/r \
  -d "$out" $src/MyApplication.java $src/splash/EntryActivity.java $src/activity/MainActivity.java $START_EXTRA \
  > "$out/log" 2>&1
python3 - "$out/log" "$@" <<'PY'
import re, sys, collections
o = open(sys.argv[1], errors='replace').read(); pre = sys.argv[2:]
blocks = re.findall(r'^(?:src/main/java/|stubs/)(\S+?\.java):\d+: error: .*\n(?:(?!\S+\.java:\d+: ).*\n)*', o, re.M)
files = collections.Counter()
for m in re.finditer(r'^(?:src/main/java/|stubs/)(\S+?\.java):\d+: error: .*\n(?:(?!\S+\.java:\d+: ).*\n)*', o, re.M):
    f = m.group(1)
    inc = [p for p in pre if not p.startswith('!')]; exc = [p[1:] for p in pre if p.startswith('!')]
    if (inc and not any(f.startswith(p) for p in inc)) or any(f.startswith(p) for p in exc): continue
    files[f] += 1; sys.stdout.write(m.group(0))
print('== %d errors in %d files%s' % (sum(files.values()), len(files), ' under ' + ' '.join(pre) if pre else ''))
PY
rm -rf "$out"
