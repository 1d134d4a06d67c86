#!/usr/bin/env python3
"""Rewrites the <excludes> block of pom.xml from a list of the files of src/main/java that are
out of the build (paths under src/main/java, one a line, read from the file given or stdin).
A folder all of whose .java files are out is written as one pattern."""
import os, re, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, 'src/main/java')
out = set(l.strip() for l in (open(sys.argv[1]) if len(sys.argv) > 1 else sys.stdin) if l.strip())
pats = []
for d, _, files in sorted(os.walk(src)):
    rel = os.path.relpath(d, src)
    java = sorted(f for f in files if f.endswith('.java'))
    names = [f if rel == '.' else rel + '/' + f for f in java]
    gone = [n for n in names if n in out]
    if gone and len(gone) == len(names) and rel != '.':
        pats.append(rel + '/*.java')
    else:
        pats.extend(gone)
pom = os.path.join(root, 'pom.xml')
t = open(pom).read()
block = '<excludes>\n' + ''.join('            <exclude>%s</exclude>\n' % p for p in pats) + '          </excludes>'
t = re.sub(r'<excludes>.*?</excludes>', lambda m: block, t, flags=re.S)
open(pom, 'w').write(t)
print(len(out), 'files out,', len(pats), 'patterns')
