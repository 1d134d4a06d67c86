#!/usr/bin/env python3
"""Rewrites the <excludes> block of pom.xml from a list of the files of src/main/java and stubs/
that are out of the build (paths under those folders, one a line, read from the file given or
stdin).
A folder all of whose .java files are out is written as one pattern."""
import os, re, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, 'src/main/java')
out = set(l.strip() for l in (open(sys.argv[1]) if len(sys.argv) > 1 else sys.stdin) if l.strip())
# folders of the R classes that build/aapt.sh generates: a folder pattern would take R out too
aapt = open(os.path.join(root, 'build/aapt.sh')).read()
rdirs = set(p.replace('.', '/') for p in re.search(r'packages=\((.*?)\)', aapt, re.S).group(1).split())
rdirs.add('com/dalvotix/client')
pats = []
for d, _, files in sorted(os.walk(src)):
    rel = os.path.relpath(d, src)
    java = sorted(f for f in files if f.endswith('.java'))
    names = [f if rel == '.' else rel + '/' + f for f in java]
    gone = [n for n in names if n in out]
    stubdir = os.path.join(root, 'stubs', rel)
    kept = [f for f in (os.listdir(stubdir) if os.path.isdir(stubdir) else [])
            if f.endswith('.java') and rel + '/' + f not in out]
    # a folder pattern would take the same folder of stubs/ out too
    if gone and len(gone) == len(names) and rel != '.' and not kept and rel not in rdirs:
        pats.append(rel + '/*.java')
    else:
        pats.extend(gone)
# files of stubs/ that are out: their paths are relative to stubs/
names = set()
for d, _, files in os.walk(src):
    names.update(os.path.relpath(os.path.join(d, f), src) for f in files)
pats.extend(sorted(o for o in out if o not in names))
pom = os.path.join(root, 'pom.xml')
t = open(pom).read()
block = '<excludes>\n' + ''.join('            <exclude>%s</exclude>\n' % p for p in pats) + '          </excludes>'
t = re.sub(r'<excludes>.*?</excludes>', lambda m: block, t, flags=re.S)
open(pom, 'w').write(t)
print(len(out), 'files out,', len(pats), 'patterns')
