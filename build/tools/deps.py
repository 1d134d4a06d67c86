#!/usr/bin/env python3
"""deps.py FILE...: the erroring files (per target/hubs-javac.txt from hubs.py) in the dependency
closure of the given files (imports + same-package simple names), with their errors."""
import os, re, sys, collections
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from paths import ROOT
SRC=os.path.join(ROOT,'src/main/java'); STUBS=os.path.join(ROOT,'stubs')
files=[]
for root in (SRC, STUBS):
    for d,_,fs in os.walk(root):
        files += [os.path.join(d,f) for f in fs if f.endswith('.java') and '.' not in f[:-5]]
fq={}; bypkg=collections.defaultdict(dict); text={}
for f in files:
    t=open(f,errors='replace').read(); text[f]=t
    m=re.search(r'^package\s+([\w.]+)',t,re.M); p=m.group(1) if m else ''
    n=os.path.basename(f)[:-5]; fq.setdefault(p+'.'+n, f); bypkg[p][n]=f
def deps(f):
    t=text[f]; out=set()
    m=re.search(r'^package\s+([\w.]+)',t,re.M); p=m.group(1) if m else ''
    for im in re.findall(r'^import\s+(?:static\s+)?([\w.]+?)(?:\.\*)?;',t,re.M):
        parts=im.split('.')
        for k in range(len(parts),1,-1):
            c='.'.join(parts[:k])
            if c in fq: out.add(fq[c]); break
        if im in bypkg:
            out.update(bypkg[im].values())
    words=set(re.findall(r'\b[A-Z]\w*\b',t))
    for n,g in bypkg[p].items():
        if n in words: out.add(g)
    for c in re.findall(r'\b((?:[a-z]\w*\.)+[A-Z]\w*)',t):
        if c in fq: out.add(fq[c])
    out.discard(f); return out
o=open(os.path.join(ROOT,'target/hubs-javac.txt')).read()
errs=collections.defaultdict(list)
for m in re.finditer(r'^(/[^:\n]+\.java):(\d+): error: (.*)\n(.*)\n',o,re.M):
    errs[m.group(1)].append(m.group(3)+' | '+m.group(4).strip())
start=[os.path.abspath(a) for a in sys.argv[1:]]
seen=set(start); todo=list(start)
while todo:
    f=todo.pop()
    for g in deps(f):
        if g not in seen: seen.add(g); todo.append(g)
bad=[(len(errs[f]),f) for f in seen if f in errs]
bad.sort(reverse=True)
print('closure %d files, %d with errors' % (len(seen), len(bad)))
for n,f in bad:
    real=[x for x in errs[f] if not re.match(r'(cannot find symbol|package .* does not exist)',x)]
    print('%3d %s' % (n, os.path.relpath(f,ROOT)))
    for x in (real or errs[f])[:int(os.environ.get('SHOW','2'))]: print('      '+x[:150])
