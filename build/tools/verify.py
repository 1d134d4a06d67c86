# checks that every R.<type>.<name> the code names is a member of the generated R
import os, re, sys, subprocess, tempfile, collections
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from scan import *
from gen import aapt_check, REF, RES2, RES2_TYPE, RES
rc, log, rdir = aapt_check(RES)
assert rc == 0, log
t = open(os.path.join(rdir, 'com/dalvotix/client/R.java')).read()
have = collections.defaultdict(set)
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', t, re.S):
    for a in re.finditer(r'public static final int(?:\[\])? (\w+)', m.group(2)):
        have[m.group(1)].add(a.group(1))
missing = collections.defaultdict(set)
for f in load_files():
    for m in REF.finditer(f.text):
        q, ty, nm = m.groups(); q = re.sub(r'\s+', '', q)
        if q.startswith('android.') : continue
        if ty not in ('layout','id','string','color','dimen','drawable','mipmap','style','styleable','attr','anim','animator','array','integer','bool','raw','xml','menu','plurals','font'): continue
        if nm not in have[ty]: missing[(ty, nm)].add(f.rel)
for k, v in sorted(missing.items()): print(k, sorted(v)[:3])
print('missing', len(missing))
