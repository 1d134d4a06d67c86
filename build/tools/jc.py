#!/usr/bin/env python3
"""Compile checker for the exclusion list of pom.xml (needs target/aars: run `mvn generate-sources` once).
  jc.py check [FILES...]   compile the pom's build set + stubs/ + FILES (paths relative to repo root
                           or absolute), print errors. Uses a private output dir and private R.
  jc.py fixpoint [--write] compile ALL of src/main/java + stubs, drop erroring files until clean;
                           print the number that compile; --write rewrites pom excludes.
Env: REPO (default: this project), JC_MEM (javac heap, default 3g)."""
import os, re, sys, subprocess, tempfile, fnmatch, shutil
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from paths import ROOT, classpath
REPO = ROOT
SRC = os.path.join(REPO, 'src/main/java')
CP = classpath()
FW = '/usr/share/android-framework-res/framework-res.apk'

def all_java():
    out = []
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith('.java'):
                out.append(os.path.relpath(os.path.join(d, f), SRC))
    # com/... before src/... so that the repeated copies under src/ are the ones that clash
    return sorted(out, key=lambda p: (p.startswith('src/'), p))

def excludes():
    t = open(os.path.join(REPO, 'pom.xml')).read()
    return re.findall(r'<exclude>(.*?)</exclude>', t)

def build_set():
    ex = excludes()
    exf = set(e for e in ex if not e.endswith('/*.java'))
    exd = set(e[:-len('/*.java')] for e in ex if e.endswith('/*.java'))
    return [p for p in all_java() if p not in exf and os.path.dirname(p) not in exd]

def all_stubs():
    out = []
    for d, _, fs in os.walk(os.path.join(REPO, 'stubs')):
        out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)

def stubs():
    ex = set(excludes())
    return [s for s in all_stubs() if os.path.relpath(s, os.path.join(REPO, 'stubs')) not in ex]

def gen_r(tmp):
    rdir = os.path.join(tmp, 'r')
    os.makedirs(rdir, exist_ok=True)
    aapt = open(os.path.join(REPO, 'build/aapt.sh')).read()
    pk = re.search(r'packages=\((.*?)\)\n', aapt, re.S).group(1).split()
    res = ['-S', os.path.join(REPO, 'src/main/res')]
    for a in sorted(os.listdir(os.path.join(REPO, 'target/aars'))):
        d = os.path.join(REPO, 'target/aars', a)
        if not os.path.isdir(d): continue
        m = re.search(r'package="([^"]*)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
        if m: pk.append(m.group(1))
        if os.path.isdir(os.path.join(d, 'res')): res += ['-S', os.path.join(d, 'res')]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M',
           os.path.join(REPO, 'src/main/AndroidManifest.xml')] + res + ['-I', FW, '-J', rdir,
           '--extra-packages', ':'.join(pk)]
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode:
        print('AAPT FAILED:\n' + r.stdout[-5000:]); sys.exit(2)
    rs = []
    for d, _, fs in os.walk(rdir):
        rs += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return rs

def javac(files, tmp):
    out = os.path.join(tmp, 'out'); os.makedirs(out, exist_ok=True)
    empty = os.path.join(tmp, 'empty'); os.makedirs(empty, exist_ok=True)
    lst = os.path.join(tmp, 'files.txt')
    open(lst, 'w').write('\n'.join(files))
    cmd = ['javac', ('-J-Xmx'+os.environ.get('JC_MEM','3g')), '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8',
           '-proc:none', '-Xmaxerrs', '500000', '-XDshould-stop.ifError=FLOW', '-cp', CP,
           '-sourcepath', empty, '-d', out, '@' + lst]
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    return r.stdout

ERR = re.compile(r'^(/[^:\n]+\.java):\d+: error:', re.M)

def main():
    mode = sys.argv[1] if len(sys.argv) > 1 else 'check'
    tmp = tempfile.mkdtemp(prefix='jc-')
    try:
        rs = gen_r(tmp)
        if mode == 'check':
            extra = [os.path.abspath(f if os.path.isabs(f) else os.path.join(REPO, f)) for f in sys.argv[2:]]
            files = [os.path.join(SRC, p) for p in build_set()] + stubs() + rs
            files = list(dict.fromkeys(files + extra))
            o = javac(files, tmp)
            o = '\n'.join(l for l in o.splitlines() if not l.startswith('warning: [options]') and 'bootstrap class path' not in l)
            print(o[-200000:])
            bad = sorted(set(ERR.findall(o)))
            print('FILES WITH ERRORS: %d' % len(bad))
            for b in bad: print('  ' + os.path.relpath(b, REPO))
        else:
            cand = [os.path.join(SRC, p) for p in all_java() if '.' not in os.path.basename(p)[:-5]] + all_stubs()
            st = []
            rnd = 0
            while True:
                rnd += 1
                o = javac(cand + st + rs, tmp)
                bad = set(ERR.findall(o))
                badsrc = bad & set(cand)
                others = bad - set(cand)
                print('round %d: %d candidates, %d with errors%s' % (rnd, len(cand), len(badsrc), (', ERRORS OUTSIDE src/main/java: ' + ' '.join(sorted(others))) if others else ''), flush=True)
                if others:
                    print(o[:20000]); sys.exit(3)
                if not badsrc: break
                cand = [c for c in cand if c not in badsrc]
            inset = set(os.path.relpath(c, SRC) for c in cand if c.startswith(SRC + '/'))
            out = [p for p in all_java() if p not in inset]
            sroot = os.path.join(REPO, 'stubs')
            out += [os.path.relpath(s, sroot) for s in all_stubs() if s not in set(cand)]
            print('compile: %d, out: %d' % (len(inset), len(out)))
            open(os.path.join(REPO, 'target/fixpoint-out.txt'), 'w').write('\n'.join(out) + '\n')
            if '--write' in sys.argv:
                subprocess.run(['python3', os.path.join(REPO, 'build/excludes.py'), os.path.join(REPO, 'target/fixpoint-out.txt')])
    finally:
        shutil.rmtree(tmp, ignore_errors=True)
main()
