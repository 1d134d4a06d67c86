#!/usr/bin/env python3
"""Compile the whole tree once; list erroring files ranked by how many files import them."""
import os, re, subprocess, sys, tempfile, collections
sys.argv=[sys.argv[0],'x']
exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'jc.py')).read().split('\ndef main():')[0])
tmp = tempfile.mkdtemp(prefix='hub-')
rs = gen_r(tmp)
cand = [os.path.join(SRC, p) for p in all_java() if '.' not in os.path.basename(p)[:-5]]
o = javac(cand + stubs() + rs, tmp)
open(os.path.join(REPO, 'target/hubs-javac.txt'),'w').write(o)
errs = collections.defaultdict(list)
for m in re.finditer(r'^(/[^:\n]+\.java):(\d+): error: (.*)\n(.*)\n', o, re.M):
    errs[m.group(1)].append(m.group(3)+' | '+m.group(4).strip())
# fqcn per file
fq = {}
for f in cand:
    rel = os.path.relpath(f, SRC)
    t = open(f, errors='replace').read()
    pm = re.search(r'^package\s+([\w.]+)', t, re.M)
    fq[f] = (pm.group(1)+'.' if pm else '') + os.path.basename(f)[:-5]
users = collections.Counter()
imp = collections.defaultdict(set)
for f in cand:
    t = open(f, errors='replace').read()
    for m in re.finditer(r'^import\s+([\w.]+);', t, re.M):
        imp[m.group(1)].add(f)
rank = []
for f, e in errs.items():
    n = len(imp.get(fq.get(f, ''), ()))
    rank.append((n, f, e))
rank.sort(reverse=True)
for n, f, e in rank[:int(os.environ.get('TOP', '40'))]:
    real = [x for x in e if not re.match(r"(cannot find symbol|package .* does not exist)", x)]
    print('%4d importers  %3d errs  %s' % (n, len(e), os.path.relpath(f, SRC)))
    for x in (real or e)[:4]:
        print('        ' + x[:160])
