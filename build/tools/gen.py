#!/usr/bin/env python3
"""Generates src/main/res from the R references of src/main/java and stubs/. Re-runnable: writes into a temp folder, checks it with aapt, then swaps it in.
  gen.py [--no-swap] [--out DIR]"""
import glob, os, re, sys, json, zlib, struct, shutil, subprocess, collections, hashlib, tempfile, zipfile
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from scan import *

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(REPO, 'src/main/res')
AARS = os.path.join(REPO, 'target/aars')
FW = '/usr/share/android-framework-res/framework-res.apk'
TYPES = ['layout', 'id', 'string', 'color', 'dimen', 'drawable', 'mipmap', 'style', 'styleable', 'attr',
         'anim', 'animator', 'array', 'integer', 'bool', 'raw', 'xml', 'menu', 'plurals', 'font']
REPORT = collections.defaultdict(list)

def h(name, n):
    return int(hashlib.md5(name.encode()).hexdigest(), 16) % n

# ---------------------------------------------------------------- library resources (AARs)
def aar_resources():
    have = collections.defaultdict(set)
    attr_fmt = {}
    for a in sorted(os.listdir(AARS)):
        rd = os.path.join(AARS, a, 'res')
        if not os.path.isdir(rd): continue
        for sub in os.listdir(rd):
            d = os.path.join(rd, sub)
            typ = sub.split('-')[0]
            if typ == 'values':
                for f in os.listdir(d):
                    t = open(os.path.join(d, f), encoding='utf-8').read()
                    for m in re.finditer(r'<(\w[\w-]*)\s+([^>]*?)/?>', t):
                        tag, attrs = m.groups()
                        nm = re.search(r'\bname="([^"]+)"', attrs)
                        if not nm: continue
                        nm = nm.group(1)
                        if tag == 'item':
                            ty = re.search(r'type="(\w+)"', attrs)
                            if ty: have[ty.group(1)].add(nm.replace('.', '_'))
                        elif tag in ('string', 'color', 'dimen', 'integer', 'bool', 'style', 'drawable', 'plurals'):
                            have[tag].add(nm.replace('.', '_'))
                        elif tag in ('string-array', 'integer-array', 'array'):
                            have['array'].add(nm)
                        elif tag == 'declare-styleable':
                            have['styleable'].add(nm)
                        elif tag == 'attr':
                            if nm.startswith('android:'): continue
                            have['attr'].add(nm)
                            fm = re.search(r'format="([^"]+)"', attrs)
                            if fm: attr_fmt[nm] = fm.group(1)
                    # styleable children: Name_attr
                    for m in re.finditer(r'<declare-styleable\s+name="(\w+)"\s*>(.*?)</declare-styleable>', t, re.S):
                        for a2 in re.finditer(r'<attr\s+name="([\w:]+)"', m.group(2)):
                            have['styleable'].add(m.group(1) + '_' + a2.group(1).replace(':', '_'))
            else:
                for f in os.listdir(d):
                    have[typ].add(f.split('.')[0])
                    if typ == 'layout':
                        for m in re.finditer(r'@\+id/(\w+)', open(os.path.join(d, f), encoding='utf-8').read()):
                            have['id'].add(m.group(1))
    return have, attr_fmt

# ---------------------------------------------------------------- class resolution
from paths import classpath
CP = classpath()
LIB_F = os.path.join(REPO, 'target/libclasses.txt')
if not os.path.exists(LIB_F):
    names = set()
    for jar in CP.split(':'):
        if jar.endswith('.jar') and os.path.exists(jar):
            for n in zipfile.ZipFile(jar).namelist():
                if n.endswith('.class'):
                    names.add(n[:-6].replace('/', '.'))
    open(LIB_F, 'w').write('\n'.join(sorted(names)))
LIB = set(open(LIB_F).read().split())
JAVAP_CACHE_F = os.path.join(REPO, 'target/javap-cache.json')
JAVAP = json.load(open(JAVAP_CACHE_F)) if os.path.exists(JAVAP_CACHE_F) else {}

class Classes:
    def __init__(self, files):
        self.proj = {}          # fqn (with $ for nested) -> JFile
        self.fileof = {}
        for f in files:
            self.proj[(f.pkg + '.' if f.pkg else '') + f.cls] = f
            for m in re.finditer(r'\b(?:class|interface)\s+(\w+)', f.text):
                if m.group(1) != f.cls:
                    self.proj.setdefault((f.pkg + '.' if f.pkg else '') + f.cls + '$' + m.group(1), f)

    def exists(self, fqn):
        return fqn in self.proj or fqn in LIB

    def resolve(self, name, f):
        """Simple or dotted type name as written in file f -> fqn or None."""
        name = re.sub(r'<.*', '', name).strip()
        if not name: return None
        parts = name.split('.')
        if parts[0][:1].islower():          # qualified
            for k in range(len(parts), 0, -1):
                base = '.'.join(parts[:k])
                if self.exists(base):
                    fq = base + ''.join('$' + p for p in parts[k:])
                    return fq if self.exists(fq) else None
            return None
        head = parts[0]
        cand = None
        if head in f.imports: cand = f.imports[head]
        else:
            own = (f.pkg + '.' if f.pkg else '') + f.cls
            opts = [own + '$' + head] if head != f.cls else [own]
            opts += [(f.pkg + '.' if f.pkg else '') + head]
            opts += [w + '.' + head for w in f.wild] + [w + '$' + head for w in f.wild]
            opts += ['android.widget.' + head, 'android.view.' + head, 'android.webkit.' + head, 'java.lang.' + head]
            for o in opts:
                if self.exists(o): cand = o; break
        if cand is None: return None
        fq = cand + ''.join('$' + p for p in parts[1:])
        return fq if self.exists(fq) else None

    def info(self, fqn):
        """(superclass fqn or None, abstract?, interface?)"""
        if fqn in self.proj:
            f = self.proj[fqn]
            simple = fqn.rsplit('.', 1)[-1].split('$')[-1]
            m = re.search(r'((?:\w+\s+)*)(class|interface)\s+' + simple + r'\b\s*(?:<[^{]*?>)?\s*(?:extends\s+([\w.]+))?', f.text)
            if not m: return (None, False, False)
            sup = self.resolve(m.group(3), f) if m.group(3) and m.group(2) == 'class' else None
            return (sup, 'abstract' in (m.group(1) or ''), m.group(2) == 'interface')
        if fqn in LIB:
            if fqn not in JAVAP: self.javap([fqn])
            return tuple(JAVAP.get(fqn, (None, False, False)))
        return (None, False, False)

    def javap(self, names):
        names = [n for n in names if n not in JAVAP]
        if not names: return
        r = subprocess.run(['javap', '-cp', CP] + names, stdout=subprocess.PIPE, stderr=subprocess.DEVNULL, text=True)
        for m in re.finditer(r'^(?:public |protected |private )?((?:abstract |final |static )*)(class|interface) ([\w.$]+)(?:<.*?>)?(?: extends ([\w.$]+))?', r.stdout, re.M):
            JAVAP[m.group(3)] = (m.group(4) if m.group(2) == 'class' else None, 'abstract' in m.group(1), m.group(2) == 'interface')
        for n in names: JAVAP.setdefault(n, (None, False, False))

    def chain(self, fqn):
        out = []
        seen = set()
        while fqn and fqn not in seen:
            seen.add(fqn); out.append(fqn)
            fqn = self.info(fqn)[0]
        return out

CONCRETE = {'android.view.ViewGroup': 'LinearLayout', 'android.widget.AbsListView': 'ListView',
            'android.widget.AdapterView': 'ListView', 'android.widget.AbsSpinner': 'Spinner',
            'android.widget.CompoundButton': 'CheckBox', 'android.widget.AbsSeekBar': 'SeekBar'}

def tag_for(fqn):
    for p in ('android.widget.', 'android.view.', 'android.webkit.'):
        if fqn.startswith(p) and '.' not in fqn[len(p):] and '$' not in fqn: return fqn[len(p):]
    return fqn

# ---------------------------------------------------------------- scanning
REF = re.compile(r'(?<![\w.])((?:\w+\s*\.\s*)*)R\s*\.\s*(\w+)\s*\.\s*(\w+)\b')
RES2 = re.compile(r'(?<![\w.])Resources2\.(Id|Layout2|Color2|Array2|Drawable2|StringIds|Style)\.(\w+)\b')
RES2_TYPE = {'Id': 'id', 'Layout2': 'layout', 'Color2': 'color', 'Array2': 'xml', 'Drawable2': 'drawable',
             'StringIds': 'string', 'Style': 'style'}
LOOKUP = {'findViewById', 'findById', 'findView', 'getView', 'get', '$', 'getViewById', 'bindView',
          'ViewById', 'setText', 'setText2', 'setTextById', 'setViewText', 'setVisible', 'setImageUrl'}
REMOTE_TEXT = {'setTextViewText', 'setTextColor', 'setTextViewTextSize', 'setCharSequence'}
REMOTE_IMG = {'setImageViewResource', 'setImageViewBitmap', 'setImageViewUri'}
REMOTE_ANY = {'setOnClickPendingIntent', 'setViewVisibility', 'setInt', 'setBoolean', 'setProgressBar'}
HOLDER_SEM = {'setText': 'TextView', 'setText2': 'TextView', 'setTextById': 'TextView', 'setViewText': 'TextView',
              'setImageUrl': 'ImageView'}

def param_index(t, p, name):
    """The position of `name` among the parameters of the method (or constructor) around position p, else None."""
    if not re.match(r'^\w+$', name): return None
    sigs = list(re.finditer(r'\b\w+\s*\(([^()]*)\)\s*(?:throws\s[^{;]*)?\{', t[:p]))
    for m in reversed(sigs):
        if re.match(r'(if|for|while|switch|catch|synchronized)\b', m.group(0)): continue
        for i, a in enumerate(m.group(1).split(',')):
            if a.strip().split()[-1:] == [name]: return i
        return None
    return None

def method_start(t, p):
    """Where the body of the method (or constructor) holding position p opens; None outside one."""
    return method_open(t, p)[0]

def method_sig(t, p):
    """(name, parameter names) of the innermost method (or constructor) whose body holds position p."""
    m = method_open(t, p)[1]
    if not m: return None, []
    return m.group(1), re.findall(r'(\w+)\s*(?:,|$)', re.sub(r'<[^<>]*>', '', m.group(2)).strip())

def is_param(t, p, name):
    return param_index(t, p, name) is not None

class Scan:
    def __init__(self, files, classes):
        self.files = files
        self.C = classes
        self.refs = collections.defaultdict(lambda: collections.defaultdict(list))   # type -> name -> [(f, pos)]
        self.views = collections.defaultdict(lambda: collections.defaultdict(list))  # layout -> id -> [(cls fqn/tag or None, parent id, f)]
        self.rootcast = collections.defaultdict(list)
        self.stub_layout = {}
        self.pending = []     # (f, id, cls, parent) lookups without a layout
        self.newsites = collections.defaultdict(set)   # class simple name -> layouts
        self.unattributed = collections.Counter()
        self.nested_pending = []
        self.childneed = collections.defaultdict(dict)   # layout -> id -> [(child class, index, file)]
        self.remote_layouts = set()
        self.alias = collections.defaultdict(set)
        self.lpneed = collections.defaultdict(dict)   # layout -> id -> parent kind its LayoutParams are cast to
        self.bgneed = collections.defaultdict(set)    # layout -> ids whose background the code changes
        self.cdneed = set()                           # (file, id): text views whose left compound drawable the code reads
        self.clickneed = set()                        # (file, id): views the code sets a click listener on
        self.textset = set()                          # (file, id): text views the code sets a text on
        self.lp_pending = []                          # (file, field, kind): a field bound in a base class
        self.ownlayouts = collections.defaultdict(set)  # class simple name -> layouts it sets or returns
        self.newparent = collections.defaultdict(set)   # class simple name -> (file, id, argument index) of views handed to its `new`
        self.paramviews = collections.defaultdict(list) # file -> (id, class, parameter index) looked up in a view handed in as a parameter
        self.newroot = []                             # (class simple name, id, file): a looked-up view made the root of a new object
        self.paramlk = collections.defaultdict(list)  # (class fqn, method) -> (id, class, parameter index, file) looked up in a view parameter
        self.forwards = collections.defaultdict(list) # (class fqn, method, parameter index) -> (class fqn, method, argument index) it hands that parameter on to
        self.handoffs = []                            # (class fqn or None, method, argument index, file, where the argument view sits)
        self.viewmeths = set()                        # names of methods taking a view

    def field_type(self, f, var):
        v = var.split('.')[-1]
        m = re.search(r'\b([A-Z][\w.]*)(?:<[^;=()]*?>)?\s+(?:\w+\s*,\s*)*' + re.escape(v) + r'\s*[;=,)]', f.text)
        return m.group(1) if m else None

    def constants(self):
        """A class that holds resource ids as constants (AppRes.IdRes.x = R.id.x): each use of a constant is a use of its R member."""
        held = {}   # 'Outer.Inner.name' -> 'R.type.member'
        for f in self.files:
            if len(re.findall(r'static\s+final\s+int\s*(?:\[\s*\])?\s+\w+\s*=\s*(?:[\w.]*\.)?R\.\w+\.\w+\s*;', f.text)) < 3: continue
            for s, e, inner in class_spans(f.text):
                path = f.cls if inner == f.cls else f.cls + '.' + inner
                for m in re.finditer(r'static\s+final\s+int\s*(?:\[\s*\])?\s+(\w+)\s*=\s*(?:[\w.]*\.)?R\.(\w+)\.(\w+)\s*;', f.text[s:e]):
                    if innermost_class(class_spans(f.text), s + m.start()) == inner:
                        held[path + '.' + m.group(1)] = 'R.%s.%s' % (m.group(2), m.group(3))
        if not held: return
        use = re.compile(r'(?<![\w])(?:[a-z]\w*\.)*(' + '|'.join(sorted(set(re.escape(k.split('.')[0]) for k in held))) + r')((?:\s*\.\s*\w+)+)')
        for f in self.files:
            if not use.search(f.text): continue
            def sub(m):
                key = m.group(1) + re.sub(r'\s+', '', m.group(2))
                return held.get(key, m.group(0))
            f.text = use.sub(sub, f.text)

    def annotated(self):
        """An AndroidAnnotations class X_ binds X's @ViewById fields to the ids it looks up (field = findViewById(R.id.y))
        and sets its own layout: X's fields stand for those ids, and X's lookups go to that layout too."""
        self.aa_ids = collections.defaultdict(dict)
        self.aa_layout = {}
        for f in self.files:
            if not f.cls.endswith('_') or 'onViewChanged' not in f.text: continue
            base = (f.pkg + '.' if f.pkg else '') + f.cls[:-1]
            for m in re.finditer(r'\b(\w+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?\w+\s*\.\s*findViewById\(\s*R\.id\.(\w+)\s*\)', f.text):
                self.aa_ids[base][m.group(1)] = m.group(2)
            m = re.search(r'setContentView\(\s*R\.layout\.(\w+)\s*\)', f.text)
            if m: self.aa_layout[base] = m.group(1)

    def byname(self):
        """Resources the code finds by name (getIdentifier): a literal name, or the names an array of the code holds (written
        out, or made in a loop as "prefix" + i); a prefix so found names every literal of the code that starts with it."""
        prefixes = set()
        for f in self.files:
            for m in re.finditer(r'getIdentifier\(\s*([^,;]+?)\s*,\s*"(\w+)"\s*,\s*([^;]*?)\)\s*;', f.text):
                arg, ty = m.group(1), m.group(2)
                if '"android"' in m.group(3) or ty not in TYPES: continue
                names = []
                lit = re.match(r'^"(\w+)"$', arg)
                am = re.match(r'^(?:([\w.]+)\.)?(\w+)\s*\[', arg)
                if lit: names = [lit.group(1)]
                elif am:
                    fq = self.C.resolve(am.group(1), f) if am.group(1) else (f.pkg + '.' if f.pkg else '') + f.cls
                    g = self.C.proj.get(fq) if fq else None
                    if g is None: continue
                    fld = am.group(2)
                    init = re.search(r'\b' + fld + r'\s*=\s*(?:new\s+String\s*\[\s*\]\s*)?\{([^{}]*)\}', g.text)
                    loop = re.search(r'for\s*\(\s*int\s+(\w+)\s*=\s*(\d+)\s*;\s*\1\s*<\s*(\w+)\s*;[^{]*\{[^}]*?\b' + fld +
                                     r'\s*\[\s*\1\s*\]\s*=\s*"(\w+)"\s*\+\s*\1\s*;', g.text)
                    if init: names = re.findall(r'"(\w+)"', init.group(1))
                    elif loop:
                        n = loop.group(3)
                        if not n.isdigit():
                            c = re.search(r'\b' + n + r'\s*=\s*(\d+)\s*;', g.text)
                            n = c.group(1) if c else '0'
                        names = [loop.group(4) + str(i) for i in range(int(loop.group(2)), int(n))]
                        prefixes.add((loop.group(4), ty))
                for n in names: self.refs[ty][n].append((f, m.start()))
        for pre, ty in prefixes:
            for f in self.files:
                for m in re.finditer(r'"(' + re.escape(pre) + r'\w+)"', f.text): self.refs[ty][m.group(1)].append((f, m.start()))

    def run(self):
        self.constants()
        self.annotated()
        self.byname()
        for f in self.files:
            for m in re.finditer(r'\b(\w+)\s*\(([^()]*?\b(?:View|\w*Layout|\w*Group|ViewStub)\s+\w+\s*[,)][^()]*)\)?\s*(?:throws\s[^{;]*)?\{', f.text):
                if m.group(1) not in CTRL: self.viewmeths.add(m.group(1))
        self.textof = {}
        self.relfile = {f.rel: f for f in self.files}
        for f in self.files:
            self.textof.setdefault(f.cls, '')
            self.textof[f.cls] += f.text
            self.scan_file(f)
        # LayoutParams set on a field that a base class binds: the id that the base binds it to, in this class's layouts
        for f, v, kind in self.lp_pending:
            for a in self.C.chain(f.pkg + '.' + f.cls)[1:]:
                m = re.search(r'\b' + re.escape(v) + r'\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:\w+\.)?findViewById\(\s*R\.id\.(\w+)',
                              self.textof.get(a.split('.')[-1], ''))
                if m:
                    for L in self.ownlayouts.get(f.cls, ()): self.lpneed[L][m.group(1)] = kind
                    break
        # lookups in files without a layout: attribute them through `new Holder(` sites
        for f, vid, cls, parent, inner, fb in self.nested_pending:
            lays = set(L for L, sf in self.newsites.get(inner, ()) if sf is f)
            if not lays and fb: lays = {fb}
            if not lays: self.pending.append((f, vid, cls, parent, None, None))
            for L in lays: self.views[L][vid].append((cls, parent, f))
        subs = collections.defaultdict(set)
        bycls = collections.defaultdict(list)
        for f in self.files: bycls[f.cls].append(f)
        for f in self.files:
            for m in re.finditer(r'\bclass\s+(\w+)(?:<[^{]*?>)?\s+extends\s+([\w.]+)', f.text):
                sup = m.group(2).split('.')[-1]
                # a top-level superclass must be visible from the subclass's file; a nested one must
                # be in the same file
                if re.search(r'\bclass\s+' + sup + r'\b', f.text):
                    subs[(f.rel, sup)].add((f.rel, m.group(1)))
                    continue
                for g in bycls.get(sup, ()):
                    if g.pkg == f.pkg or f.imports.get(sup) == g.pkg + '.' + sup or g.pkg in f.wild:
                        subs[(g.rel, sup)].add((f.rel, m.group(1)))
        rootof = collections.defaultdict(set)
        for L, lst in self.rootcast.items():
            for c, f in lst:
                fq = self.C.resolve(c, f)
                if fq and fq in self.C.proj: rootof[self.C.proj[fq].rel].add(L)
        cache = {}
        for f, vid, cls, parent, meth, fb in self.pending:
            if f.rel in rootof:
                for L in rootof[f.rel]: self.views[L][vid].append((cls, parent, f))
                continue
            key = (f.rel, meth)
            if key not in cache:
                called_here = bool(meth) and (len(re.findall(r'\b' + re.escape(meth) + r'\s*\(', f.text)) > 1 or
                                              re.match(r'on[A-Z]', meth) is not None or
                                              any(re.search(r'\b' + re.escape(meth) + r'\s*\(', self.textof.get(a.split('.')[-1], ''))
                                                  for a in self.C.chain(f.pkg + '.' + f.cls)[1:]))
                names = set([f.cls] + re.findall(r'\bclass\s+(\w+)', f.text))
                lays = set()
                if f.cls.endswith('_'):
                    lays |= self.ownlayouts.get(f.cls[:-1], set())
                todo, seen = [(f.rel, n) for n in names], set()
                while todo:
                    fr, n = todo.pop()
                    if (fr, n) in seen: continue
                    seen.add((fr, n))
                    deff = self.relfile[fr]
                    for L, sf in self.newsites.get(n, ()):
                        if sf is deff or sf.pkg == deff.pkg or sf.imports.get(n, '').startswith(deff.pkg + '.') or \
                                (deff.pkg in sf.wild) or re.search(r'import\s+' + re.escape(deff.pkg + '.' + deff.cls) + r'\b', sf.text):
                            lays.add(L)
                    if n not in names and (called_here or not meth or
                                           re.search(r'\b' + re.escape(meth) + r'\s*\(', self.textof.get(n, ''))):
                        lays |= self.ownlayouts.get(n, set())
                    todo += list(subs.get((fr, n), ()))
                cache[key] = lays
            lays = cache[key] or ({fb} if fb else set())
            if not lays:
                self.unattributed[f.rel] += 1
                continue
            for L in lays:
                self.views[L][vid].append((cls, parent, f))
        # views that a class looks up in a view handed to its `new` as findViewById(R.id.P): children of P
        for cname, sites in sorted(self.newparent.items()):
            for g in bycls.get(cname, ()):
                for f, P, ai in sorted(sites, key=lambda x: (x[0].rel, x[1], x[2])):
                    for L in list(self.views):
                        if any(ff is f for _, _, ff in self.views[L].get(P, ())):
                            for vid, cls, pi in self.paramviews.get(g.rel, ()):
                                if pi == ai and (cls, P, g) not in self.views[L][vid]: self.views[L][vid].append((cls, P, g))
        # lookups of an object whose root is a looked-up view go inside that view, in every layout holding it
        lookups_of = collections.defaultdict(list)   # (file, class simple name) -> [(id, class, file)]
        for f, vid, cls, parent, meth, fb in self.pending:
            lookups_of[(f.rel, f.cls)].append((vid, cls, f))
        for f, vid, cls, parent, inner, fb in self.nested_pending:
            lookups_of[(f.rel, inner)].append((vid, cls, f))
        for cname, rid, sf in self.newroot:
            fq = self.C.resolve(cname, sf)
            hf = self.C.proj.get(fq) if fq else None
            if hf is None: continue
            for L in list(self.views):
                # only where the creating file's own lookup of the id landed
                if rid not in self.views[L] or not any(x[2] is sf for x in self.views[L][rid]): continue
                kids = [(vid, cls, f) for vid, cls, f in lookups_of.get((hf.rel, cname), ())]
                for vid, cls, f in kids:
                    x = (cls, None if vid == rid else rid, f)
                    if x not in self.views[L][vid]: self.views[L][vid].append(x)
                # a root that is only known as a View holds the children: a container unless cast otherwise
                if any(vid != rid for vid, _, _ in kids) and ('~FrameLayout', None, sf) not in self.views[L][rid]:
                    self.views[L][rid].append(('~FrameLayout', None, sf))
        # a layout class (a ViewGroup of the project) that looks views up in itself: they are its
        # children wherever a layout holds it
        own_finds = collections.defaultdict(list)   # class fqn -> [(id, class, file)]
        for f, vid, cls, parent, meth, fb in self.pending:
            fq = (f.pkg + '.' if f.pkg else '') + f.cls
            if meth == 'onFinishInflate' and 'android.view.ViewGroup' in self.C.chain(fq):
                own_finds[fq].append((vid, cls, f))
        if own_finds:
            for L in list(self.views):
                for host, lst in list(self.views[L].items()):
                    fqs = set(self.C.resolve(c, f2) for c, _, f2 in lst if c and not c.startswith('~'))
                    for fq in fqs & set(own_finds):
                        for vid, cls, f in own_finds[fq]:
                            if vid == host: continue
                            x = (cls, host, f)
                            if x not in self.views[L][vid]: self.views[L][vid].append(x)
        self.resolve_handoffs()
        for A in list(self.alias):
            for B in self.alias[A]:
                for vid, lst in list(self.views.get(A, {}).items()):
                    self.views[B][vid] += [x for x in lst if x not in self.views[B][vid]]
                for x in self.rootcast.get(A, []):
                    if x not in self.rootcast[B]: self.rootcast[B].append(x)

    def resolve_handoffs(self):
        """Each view handed to a constructor or method holds what that method (and the methods it hands the view on to)
        looks up in it."""
        def classes_of(fq):
            """The class, its superclasses and (for a nested class) the classes around it."""
            out = [c for c in self.C.chain(fq) if c in self.C.proj] if fq else []
            while fq and '$' in fq:
                fq = fq.rsplit('$', 1)[0]
                out += [c for c in self.C.chain(fq) if c in self.C.proj and c not in out]
            return out
        def lookups(fq, meth, ai, seen):
            out = []
            for c in classes_of(fq):
                if (c, meth, ai) in seen or len(seen) > 12: continue
                seen.add((c, meth, ai))
                out += [(vid, cls, g) for vid, cls, pi, g in self.paramlk.get((c, meth), ()) if pi == ai]
                for target, m2, a2 in self.forwards.get((c, meth, ai), ()):
                    out += lookups(target, m2, a2, seen)
                if out: break   # the nearest class that has the method
            return out
        for target, meth, ai, f, w in self.handoffs:
            kids = lookups(target, meth, ai, set())
            if not kids: continue
            if w[0] == 'root': places = [(w[1], None)]
            elif w[0] == 'id': places = [(w[1], w[2])]
            elif w[0] == 'idin': places = [(L, w[1]) for L in list(self.views) if any(x[2] is f for x in self.views[L].get(w[1], ()))]
            else: places = [(L, None) for L, sf in self.newsites.get(w[1], ()) if sf is f or w[1] == f.cls]
            for L, P in places:
                for vid, cls, g in kids:
                    if vid == P: continue
                    x = (cls, P, g)
                    if x not in self.views[L][vid]: self.views[L][vid].append(x)

    def scan_file(self, f):
        t = f.text
        events = []
        for m in REF.finditer(t):
            q, ty, nm = m.groups()
            q = re.sub(r'\s+', '', q)
            if q.startswith('android.'): continue
            if ty not in TYPES: continue
            self.refs[ty][nm].append((f, m.start()))
            if ty in ('layout', 'id'): events.append((m.start(), ty, nm, m))
        for m in RES2.finditer(t):
            if f.rel.endswith('Resources2.java'): continue
            ty = RES2_TYPE[m.group(1)]
            self.refs[ty][m.group(2)].append((f, m.start()))
            if ty in ('layout', 'id'): events.append((m.start(), ty, m.group(2), m))
        # AndroidAnnotations
        ann_layout = None
        annfield = {}   # position of an @ViewById field -> the field's name
        am = re.search(r'@E(?:Activity|Fragment|ViewGroup)\s*\(\s*(?:value\s*=\s*)?(?:[\w.]*)R\.layout\.(\w+)', t)
        if am: ann_layout = am.group(1)
        me = (f.pkg + '.' if f.pkg else '') + f.cls
        if ann_layout and self.aa_layout.get(me, ann_layout) != ann_layout: self.alias[ann_layout].add(self.aa_layout[me])
        for m in re.finditer(r'@ViewById(?:\s*\(\s*(?:[\w.]*R\.id\.(\w+))?\s*\))?\s*((?:@\w+\s*)*)(?:(?:public|protected|private|static|final)\s+)*([\w.]+)(?:<[^;]*?>)?\s+(\w+)\s*;', t):
            vid = self.aa_ids[me].get(m.group(4)) or m.group(1) or m.group(4)   # what X_ binds the field to runs
            if not m.group(1): self.refs['id'][m.group(4)].append((f, m.start()))
            events.append((m.start(), 'ann', vid, m.group(3)))
            annfield[m.start()] = m.group(4)
        for m in re.finditer(r'([\w.]+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[\w.()]+\.inflate\(\s*\)', t):
            events.append((m.start(), 'stubinf', m.group(1), m))
        for m in re.finditer(r'\(\s*(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout|ConstraintLayout|CoordinatorLayout)\.LayoutParams\s*\)\s*([A-Za-z_][\w.]*)\.getLayoutParams\(\)', t):
            events.append((m.start(), 'lp', m.group(2), m.group(1)))
        # an unqualified (LayoutParams) cast in a view class that extends a layout and imports no other
        # LayoutParams: that layout's kind
        sm = re.search(r'\bclass\s+\w+(?:<[^{]*?>)?\s+extends\s+(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\b', t)
        if sm and not re.search(r'import\s+[\w.]+\.LayoutParams\s*;', t):
            for m in re.finditer(r'\(\s*LayoutParams\s*\)\s*([A-Za-z_][\w.]*)\.getLayoutParams\(\)', t):
                events.append((m.start(), 'lp', m.group(1), sm.group(1)))
        # LayoutParams of a parent kind set on a view: v.setLayoutParams(new X.LayoutParams(..)) or through a variable
        lpdecl = dict((m.group(2), m.group(1)) for m in re.finditer(
            r'(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\s+(\w+)\s*=\s*new\b', t))
        # (on a looked-up id: 'lpid'; on a variable: 'lp')
        for m in re.finditer(r'(?:findViewById\(\s*R\.id\.(\w+)\s*\)\s*|([A-Za-z_][\w.]*))\.setLayoutParams\(\s*(?:new\s+(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\b|(\w+)\s*\))', t):
            k = m.group(3) or lpdecl.get(m.group(4) or '')
            if k: events.append((m.start(), 'lpid', m.group(1), k) if m.group(1) else (m.start(), 'lp', m.group(2), k))
        for m in re.finditer(r'\bnew\s+(\w+)\s*\(', t):
            events.append((m.start(), 'new', m.group(1), m))
        for m in re.finditer(r'\b(\w+)\s*\(', t):
            if m.group(1) not in self.viewmeths: continue
            pre = t[max(0, m.start() - 30):m.start()].rstrip()
            if re.search(r'(\bnew|[\w>\]])$', pre) and not re.search(r'\b(return|else)$', pre): continue   # a declaration or `new`
            events.append((m.start(), 'call', m.group(1), m))
        for m in re.finditer(r'\(\s*([A-Z][\w.]*)\s*\)\s*([\w.]+)\.getChildAt\(\s*([^()]*?)\s*\)', t):
            events.append((m.start(), 'childat', m.group(2), m))
        for m in re.finditer(r'([A-Za-z_][\w.]*)\.getBackground\(\)', t):
            events.append((m.start(), 'bg', m.group(1), None))
        for m in re.finditer(r'findViewById\(\s*R\.id\.(\w+)\s*\)\s*\)?\s*\.getBackground\(\)', t):
            events.append((m.start(), 'bgid', m.group(1), None))
        for m in re.finditer(r'\b(\w+)\.getCompoundDrawables\(\)\s*\[\s*0\s*\]', t):
            im = re.search(r'\b' + m.group(1) + r'\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[\w.()]*?findViewById\(\s*R\.id\.(\w+)\s*\)', t)
            if im: self.cdneed.add((f.rel, im.group(1)))
        # click listeners and texts set on a looked-up view: on the lookup itself, on a variable or field set from it
        # (the nearest such assignment), or on an AndroidAnnotations field; texts also set by id (setText(R.id.x, ..))
        for m in re.finditer(r'(?:findView(?:ById)?\(\s*R\.id\.(\w+)\s*\)\s*\)?|\b(\w+))\s*\.\s*(setOnClickListener|setText)\(', t):
            vid = m.group(1)
            if not vid:
                ims = list(re.finditer(r'\b' + m.group(2) + r'\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[\w.()]*?findView(?:ById)?\(\s*R\.id\.(\w+)\s*\)', t))
                im = [a for a in ims if a.start() < m.start()][-1:] or ims[:1]
                vid = im[0].group(1) if im else self.aa_ids.get(me, {}).get(m.group(2))
            if vid: (self.clickneed if m.group(3) == 'setOnClickListener' else self.textset).add((f.rel, vid))
        for m in re.finditer(r'\bset(?:Text2?|TextById|ViewText)\(\s*R\.id\.(\w+)', t): self.textset.add((f.rel, m.group(1)))
        events.sort(key=lambda e: e[0])
        vars_ = {}
        vscope = {}   # a variable declared in a method -> (where that method's body starts, where it was set)
        def var(v, p):
            if v in vscope and vscope[v][0] != method_start(t, p): return None
            return vars_.get(v)
        def setvar(v, val, p, declared=False):
            ms = method_start(t, p)
            local = ms is not None and re.search(r'(?<![\w.])[A-Z][\w.]*(?:<[^;=()]*?>)?\s+' + re.escape(v) + r'\s*[=;,]', t[ms:p])
            old = var(v, p)
            # one variable given one of several layouts in the branches of one method, and used only after
            # them: the lookups through it go to each of them
            if local and not declared and old and old[0] == 'root' and val[0] == 'root' and old[1] != val[1] and v in vscope and \
                    vscope[v][0] == ms and re.search(r'\b(else|case)\b', t[vscope[v][1]:p]) and \
                    not re.search(r'\b' + re.escape(v) + r'\b', re.sub(r'\b' + re.escape(v) + r'\s*=\s*$', '', t[vscope[v][1]:p])):
                self.alias[old[1]].add(val[1]); self.alias[val[1]].add(old[1])
            vars_[v] = val
            if local: vscope[v] = (ms, p)
            else: vscope.pop(v, None)
        this_src = ann_layout
        own = []
        for m in re.finditer(r'R\s*\.\s*layout\s*\.\s*(\w+)', t):
            ec = enclosing_call(t, m.start())
            if (ec and ec[0] in ('setContentView', 'EActivity', 'EFragment')) or \
                    (not ec and re.search(r'return\s*$', t[max(0, m.start() - 30):m.start()])) or \
                    (ec and ec[0].startswith('inflate') and enclosing_method(t, m.start()) in ('onCreateView', 'onCreateDialog')):
                own.append(m.group(1))
        self.ownlayouts[f.cls] |= set(own)
        own_l = own[0] if own else None
        # one method returning one of several layouts (getLayoutId: `return a ? R.layout.x : R.layout.y`,
        # or one return per branch): the class's lookups go to each of them
        byret = collections.defaultdict(list)
        for m in re.finditer(r'return\s+[^;]*?R\s*\.\s*layout\s*\.\s*(\w+)[^;]*;', t):
            for L2 in re.findall(r'R\s*\.\s*layout\s*\.\s*(\w+)', m.group(0)):
                if L2 not in byret[enclosing_method(t, m.start())]: byret[enclosing_method(t, m.start())].append(L2)
        for ls in byret.values():
            if own_l in ls:
                for L2 in ls:
                    if L2 != own_l: self.alias[own_l].add(L2)
        spans = class_spans(t)
        def where_of(a, p):
            """Where the view that argument `a` at p names sits: ('root', L), ('id', L, P), ('idin', P) (P where this file's
            lookup of it landed) or ('holder', C) (the root of holder class C's layouts); else None."""
            a = a.strip()
            a = a[5:] if a.startswith('this.') else a
            pm = re.match(r'^(?:(\w+)\s*\.\s*)?findViewById\(\s*R\.id\.(\w+)\s*\)$', a)
            if pm:
                v = var(pm.group(1), p) if pm.group(1) and pm.group(1) != 'this' else None
                return ('id', v[1], pm.group(2)) if v and v[0] == 'root' else ('idin', pm.group(2))
            if not re.match(r'^\w+$', a): return None
            v = var(a, p)
            if v: return ('root', v[1]) if v[0] == 'root' else ('id', v[1], v[2]) if v[1] else None
            inner = innermost_class(spans, p)
            mn, ps = method_sig(t, p)
            if inner and (a == 'itemView' or (mn == inner and a in ps)): return ('holder', inner)
            return None
        def here(p):
            inner = innermost_class(spans, p)
            return (f.pkg + '.' if f.pkg else '') + f.cls + ('$' + inner if inner and inner != f.cls else '')
        def handoff(target, meth, args, p):
            """Views handed to `meth` of the class target (fqn): its lookups in that parameter go where the view sits."""
            mn, ps = method_sig(t, p)
            for ai, a in enumerate(args):
                w = where_of(a, p)
                if w: self.handoffs.append((target, meth, ai, f, w))
                a = a.strip()
                if a in ps: self.forwards[(here(p), mn, ps.index(a))].append((target, meth, ai))
        layout_pos = []   # (pos, L)
        for e in events:
            if e[1] == 'layout':
                p, _, L, m = e
                ec = enclosing_call(t, p)
                name = ec[0] if ec else ''
                if name in ('setTag', 'getTag'): continue
                layout_pos.append((p, L, enclosing_method(t, p)))
                if not ec or ec[0] in ('setContentView', 'EActivity', 'EFragment', 'super'):
                    if not ec and not re.search(r'return\s*$', t[max(0, p - 30):p]): continue
                    self.ownlayouts[f.cls].add(L)
                    if ec and ec[0] == 'super':
                        sm = re.search(r'\bclass\s+\w+(?:<[^{]*?>)?\s+extends\s+([\w.]+)', t)
                        if sm: self.newsites[sm.group(1).split('.')[-1]].add((L, f))
                if not ec: continue
                name, q, argi, start = ec
                others = re.findall(r'R\s*\.\s*layout\s*\.\s*(\w+)', t[q+1:matching_paren(t, q)])
                for o in others:
                    if o != L: self.alias[L].add(o)
                if name == 'RemoteViews':
                    self.remote_layouts.add(L); self.remote_layouts |= set(others)
                if name.startswith('inflate') or name in ('RemoteViews', 'setContentView', 'inflateView'):
                    c = cast_before(t, start)
                    if c: self.rootcast[L].append((c, f))
                    a = assigned_to(t, start)
                    if name == 'RemoteViews':
                        nw = t.rfind('new', max(0, start - 8), start + 1)
                        a = assigned_to(t, nw if nw >= 0 else start)
                    if a:
                        setvar(a[1], ('root', L), start, bool(a[0]))
                        if a[0] and not c: self.rootcast[L].append((a[0], f))
                    if name == 'setContentView':
                        this_src = L
                    elif name.startswith('inflate'):
                        args = split_args(t[q+1:matching_paren(t, q)])
                        if len(args) >= argi + 2 and args[argi+1].strip() == 'this' and \
                                not (len(args) > argi + 2 and args[argi+2].strip() == 'false'):
                            this_src = L
            elif e[1] == 'new':
                p, _, cname, m = e
                q = m.end() - 1
                args = t[q+1:matching_paren(t, q)]
                lays = set(re.findall(r'R\.layout\.(\w+)', args))
                for a in split_args(args):
                    a = a.strip()
                    if var(a, p): lays.add(var(a, p)[1])
                argl = [a.strip() for a in split_args(args)]
                if not lays and any(a == 'this' or a.endswith('.this') or a == 'getActivity()' for a in argl):
                    if this_src or own_l: lays.add(this_src or own_l)
                if not lays and any(re.search(r'(?i)view|root|layout|^v$|parent|^p\d$', a) for a in argl):
                    if layout_pos:
                        em = enclosing_method(t, p)
                        same = [lp[1] for lp in layout_pos if lp[2] == em]
                        if same: lays.add(same[-1])
                        elif own_l and innermost_class(spans, p) == f.cls: lays.add(own_l)   # the class's own root
                    elif not cname.endswith(('VH', 'Holder')):
                        fm = re.search(r'R\s*\.\s*layout\s*\.\s*(\w+)', t)
                        if fm: lays.add(fm.group(1))
                self.newsites[cname] |= set((L, f) for L in lays)
                handoff(self.C.resolve(cname, f), cname, split_args(args), p)
                for ai, a in enumerate(split_args(args)):
                    pm = re.match(r'\s*(?:[\w.]+\.)?findViewById\(\s*R\.id\.(\w+)\s*\)\s*$', a)
                    if pm: self.newparent[cname].add((f, pm.group(1), ai))
                    elif var(a.strip(), p) and var(a.strip(), p)[0] in ('id', 'pid'):
                        self.newparent[cname].add((f, var(a.strip(), p)[2], ai))
                # a looked-up view handed to the new object as its root (`new Holder(v, ..)` with
                # `v = findViewById(R.id.x)`): the object's own lookups sit inside x
                for a in argl:
                    a = a[5:] if a.startswith('this.') else a
                    if re.match(r'^[A-Za-z_]\w*$', a):
                        rm = re.search(r'\b' + a + r'\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:[\w.]+\.)?findViewById\(\s*R\.id\.(\w+)\s*\)', t)
                        if rm: self.newroot.append((cname, rm.group(1), f))
            elif e[1] == 'call':
                p, _, meth, m = e
                q = m.end() - 1
                recv = t[receiver_start(t, p):p].strip().rstrip('.').strip()
                if recv in ('', 'this'):
                    target = here(p)
                elif recv.endswith('.this'):
                    target = self.C.resolve(recv[:-5], f)
                else:
                    head = re.match(r'(\w+)', recv)
                    head = head.group(1) if head else ''
                    target = self.C.resolve(head if head[:1].isupper() else (self.field_type(f, head) or ''), f)
                if target: handoff(target, meth, split_args(t[q+1:matching_paren(t, q)]), p)
            elif e[1] == 'childat':
                v = e[2][5:] if e[2].startswith('this.') else e[2]
                src = var(v, e[0])
                if src and src[0] == 'id':
                    m = e[3]
                    idx = int(m.group(3)) if m.group(3).isdigit() else 0
                    self.childneed[src[1]].setdefault(src[2], []).append((m.group(1), idx, f))
            elif e[1] == 'lp':
                v = e[2][5:] if e[2].startswith('this.') else e[2]
                src = var(v, e[0])
                if src and src[0] == 'id': self.lpneed[src[1]][src[2]] = e[3]
                elif not src: self.lp_pending.append((f, v, e[3]))
            elif e[1] == 'bgid':
                L = this_src or own_l
                if L: self.bgneed[L].add(e[2])
            elif e[1] == 'lpid':
                L = this_src or own_l
                if L: self.lpneed[L][e[2]] = e[3]
            elif e[1] == 'bg':
                v = e[2][5:] if e[2].startswith('this.') else e[2]
                src = var(v, e[0])
                if src and src[0] == 'id': self.bgneed[src[1]].add(src[2])
            elif e[1] == 'stubinf':
                v = e[2][5:] if e[2].startswith('this.') else e[2]
                setvar(v, ('root', 'viewstub_content'), e[0])
            elif e[1] == 'ann':
                p, _, vid, typ = e
                L = this_src or own_l or (layout_pos[-1][1] if layout_pos else None)
                self.add_view(f, L, vid, typ, None)
                if L and annfield.get(p): setvar(annfield[p], ('id', L, vid), p)
            else:
                p, _, vid, m = e
                ec = enclosing_call(t, p)
                if not ec: continue
                name, q, argi, start = ec
                recv = t[start:q].strip()
                recv = recv[:-len(name)].rstrip().rstrip('.').strip() if recv.endswith(name) else ''
                cls = None
                remote = False
                pvar = pnest = False
                if name in REMOTE_TEXT | REMOTE_IMG | REMOTE_ANY:
                    if argi != 0: continue
                    remote = True
                    cls = 'TextView' if name in REMOTE_TEXT else 'ImageView' if name in REMOTE_IMG else \
                        'ProgressBar' if name == 'setProgressBar' else '~FrameLayout'
                elif (name in ('add', 'replace', 'a', 'b') and argi == 0 and
                      re.search(r'ragment|ransaction', t[max(0, start - 200):matching_paren(t, q)])) or \
                        name.endswith('Switcher'):
                    remote = True   # a fragment container: no variable takes it
                    cls = '~FrameLayout'
                elif name in LOOKUP:
                    if name == 'ViewById' and self.aa_ids.get(me):
                        fm = re.match(r'\s*\)\s*(?:@\w+\s*)*(?:(?:public|protected|private|static|final)\s+)*[\w.]+(?:<[^;]*?>)?\s+(\w+)\s*;', t[matching_paren(t, q):])
                        if fm and self.aa_ids[me].get(fm.group(1), vid) != vid: continue   # X_ binds the field to another id
                    args = split_args(t[q+1:matching_paren(t, q)])
                    if name in ('get', 'findById', 'getView', '$') and len(args) == 2 and argi == 1:
                        recv = args[0].strip()
                    elif argi != 0 or len(args) != 1:
                        if name not in HOLDER_SEM: continue
                    cls = cast_before(t, start)
                    a = assigned_to(t, start)
                    if not cls and a:
                        cls = a[0] or self.field_type(f, a[1])
                    if not cls: cls = HOLDER_SEM.get(name)
                    if a and name in ('findViewById', 'findById', 'findView', 'getView', 'get', '$', 'getViewById'):
                        pass
                else:
                    continue
                # a lookup in a view handed in as a parameter: it goes where the callers' views sit
                if name in LOOKUP and re.match(r'^\w+$', recv):
                    mn, ps = method_sig(t, p)
                    if recv in ps: self.paramlk[(here(p), mn)].append((vid, cls, ps.index(recv), f))
                # which layout / parent
                L, parent = None, None
                actrecv = False
                if recv in ('', 'this') or recv.endswith('.this') or recv in ('getWindow()', 'getWindow().getDecorView()'):
                    L = this_src or own_l
                elif var(recv, p):
                    src = var(recv, p)
                    if src[0] == 'root': L = src[1]
                    else: L, parent = src[1], src[2]
                    pnest = src[0] == 'pid'
                elif re.match(r'^(getView\(\)|getActivity\(\)|mActivity|activity|mContext|context|getContext\(\)|getDecorView\(\))$', recv) or \
                        re.search(r'(Activity|activity|getWindow\(\))$', recv):
                    L = own_l or this_src
                    actrecv = True
                fb = None
                same = []
                # the root handed to the class's own initViews(View view)-style method: its own layout
                if L is None and own_l and re.match(r'^(view|v|rootView|root|mView|contentView)$', recv) and \
                        innermost_class(spans, p) == f.cls:
                    em = enclosing_method(t, p)
                    decl = [d for d in re.finditer(r'\b' + re.escape(em or '\x00') + r'\s*\(([^()]*)\)\s*(?:throws[^{;]*)?\{', t[:p])]
                    if decl and re.search(r'(?:^|,)\s*(?:final\s+)?View\s+' + recv + r'\s*$', decl[-1].group(1)):
                        L = own_l
                if L is None and layout_pos:
                    em = enclosing_method(t, p)
                    same = [lp for lp in layout_pos if lp[2] == em] if em else []
                    fb = (same or layout_pos)[-1][1]
                if L is None and fb is None:
                    nxt = re.search(r'R\s*\.\s*layout\s*\.\s*(\w+)', t[p:])
                    if nxt: fb = nxt.group(1)
                inner = innermost_class(spans, p) if L is None else None
                if L is None and inner and inner != f.cls:
                    self.nested_pending.append((f, vid, cls, parent, inner, fb))
                elif L is None and (recv in ('', 'this') or actrecv or fb is None):
                    # a lookup on the activity the object was handed: in the layouts of the
                    # classes that create it, not in a layout this file inflates
                    self.pending.append((f, vid, cls, parent, enclosing_method(t, p), fb))
                    pi = param_index(t, p, recv)
                    if pi is not None: self.paramviews[f.rel].append((vid, cls, pi))
                elif L is None and not same and is_param(t, p, recv):
                    # a view handed in as a parameter: the file's layout and those of the class's `new` sites
                    self.add_view(f, fb, vid, cls, parent)
                    self.pending.append((f, vid, cls, parent, enclosing_method(t, p), None))
                    pvar = True
                elif L is None:
                    self.add_view(f, fb, vid, cls, parent)
                else:
                    self.add_view(f, L, vid, cls, parent)
                    if pnest: self.pending.append((f, vid, cls, parent, enclosing_method(t, p), None))
                if not remote:
                    a = assigned_to(t, start)
                    if a and L: setvar(a[1], ('id', L, vid), start)
                    elif a and pvar: setvar(a[1], ('pid', fb, vid), start)

    def add_view(self, f, L, vid, cls, parent):
        if L is None:
            self.pending.append((f, vid, cls, parent, None, None)); return
        self.views[L][vid].append((cls, parent, f))

# ---------------------------------------------------------------- values helpers
ABBR = {'net': 'network', 'msg': 'message', 'btn': 'button', 'pic': 'picture', 'img': 'image', 'del': 'delete',
        'num': 'number', 'info': 'information', 'pwd': 'password', 'err': 'error', 'tips': 'tips',
        'excetion': 'exception', 'fail': 'failed', 'cnt': 'count', 'desc': 'description', 'nick': 'nickname'}
DROP = {'str', 'string', 'tv', 'txt', 'http', 'text', 'fx', 'kg', 'sv', 'ktv'}

def words(name):
    s = re.sub(r'([a-z])([A-Z])', r'\1 \2', name)
    parts = [p.lower() for p in re.split(r'[_\s]+', s) if p]
    parts2 = [ABBR.get(p, p) for p in parts if p not in DROP and not re.match(r'^v?\d+$', p)]
    if not parts2: parts2 = parts
    out = ' '.join(parts2)
    return out[:1].upper() + out[1:]

def xml_escape(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace("'", "\\'").replace('"', '\\"')

def hsl_color(name, light=None):
    import colorsys
    hue = h(name, 360) / 360.0
    l = {None: 0.45, 'dark': 0.2, 'light': 0.93}[light]
    s = 0.55 if light != 'light' else 0.3
    r, g, b = colorsys.hls_to_rgb(hue, l, s)
    return '#%02X%02X%02X' % (int(r * 255), int(g * 255), int(b * 255))

NAMED = {'white': '#FFFFFF', 'black': '#000000', 'red': '#E53935', 'green': '#43A047', 'blue': '#1E88E5',
         'gray': '#9E9E9E', 'grey': '#9E9E9E', 'yellow': '#FDD835', 'orange': '#FB8C00', 'pink': '#EC407A',
         'purple': '#8E24AA', 'transparent': '#00000000', 'transparency': '#00000000', 'trans': '#00000000'}

def color_value(name):
    m = re.search(r'(?<![0-9a-fA-F])([0-9a-fA-F]{8}|[0-9a-fA-F]{6})(?![0-9a-fA-F])', name)
    if m and re.search(r'\d', m.group(1)):
        return '#' + m.group(1).upper()
    low = name.lower()
    toks = re.split(r'[_\d]+', low)
    for k, v in NAMED.items():
        if k in toks: return v
    if re.search(r'text|txt|font|title|word', low): return hsl_color(name, 'dark')
    if re.search(r'bg|background|back', low): return hsl_color(name, 'light')
    if re.search(r'line|divider|split', low): return '#DDDDDD'
    if re.search(r'shadow|mask|cover|dim', low): return '#80000000'
    return hsl_color(name)

def dimen_value(name):
    low = name.lower()
    sp = bool(re.search(r'text|txt|font|_sp\b|sp$', low)) and not re.search(r'icon|img|image|avatar|width|height|margin|padding', low)
    m = re.search(r'(\d+(?:_\d+)?)\s*(dp|dip|sp|px)?', low)
    if m:
        v = m.group(1).replace('_', '.')
        unit = m.group(2) or ('sp' if sp else 'dp')
        if unit == 'dip': unit = 'dp'
        if float(v) > 2000: v = '16'
        return v + unit
    if sp: return '14sp'
    if re.search(r'margin|padding|pidding', low): return '16dp' if re.search(r'left|right', low) else '8dp'
    if re.search(r'radius|corner|arc', low): return '4dp'
    if re.search(r'height|heght|bar', low): return '48dp'
    if re.search(r'width', low): return '120dp'
    if re.search(r'icon|avatar|img|image|head', low): return '40dp'
    if re.search(r'radius|corner', low): return '4dp'
    if re.search(r'line|divider|stroke', low): return '1dp'
    return '8dp'

# ---------------------------------------------------------------- art
def png_bytes(rgb, size=24):
    w = hgt = size
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(hgt))
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, hgt, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')

def rgb_of(hexc):
    hexc = hexc.lstrip('#')[-6:]
    return tuple(int(hexc[i:i+2], 16) for i in (0, 2, 4))

STATE_RE = re.compile(r'selector|_sel(?:_|$)|selected|pressed|_press(?:_|$)|checked|^btn_|^bg_.*_selector|_state')

ANDROID_NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'

def shape(color, indent='        '):
    return (indent + '<shape>\n' + indent + '    <solid android:color="%s" />\n' % color +
            indent + '    <size android:width="24dp" android:height="24dp" />\n' + indent + '</shape>')

def selector_xml(name):
    on = hsl_color(name + '#on', 'dark')
    off = hsl_color(name, 'light')
    items = []
    for st in ('state_pressed', 'state_checked', 'state_selected'):
        items.append('    <item android:%s="true">\n%s\n    </item>' % (st, shape(on)))
    items.append('    <item>\n%s\n    </item>' % shape(off))
    return '<?xml version="1.0" encoding="utf-8"?>\n<selector %s>\n%s\n</selector>\n' % (ANDROID_NS, '\n'.join(items))

def animlist_xml(name):
    a, b = hsl_color(name), hsl_color(name + '#2')
    return ('<?xml version="1.0" encoding="utf-8"?>\n<animation-list %s android:oneshot="false">\n'
            '    <item android:duration="150">\n%s\n    </item>\n    <item android:duration="150">\n%s\n    </item>\n'
            '</animation-list>\n') % (ANDROID_NS, shape(a), shape(b))

def anim_xml(name):
    low = name.lower()
    if re.search(r'rotate|spin|loading|round', low):
        to = '-180' if 'return' in low else '180'
        body = '<rotate %s android:duration="300" android:fromDegrees="0" android:toDegrees="%s" android:pivotX="50%%" android:pivotY="50%%" android:fillAfter="true" />' % (ANDROID_NS, to)
    elif re.search(r'scale|zoom|pressed|released', low):
        a, b = ('1.0', '0.9') if 'pressed' in low else ('0.9', '1.0')
        body = '<scale %s android:duration="200" android:fromXScale="%s" android:toXScale="%s" android:fromYScale="%s" android:toYScale="%s" android:pivotX="50%%" android:pivotY="50%%" />' % (ANDROID_NS, a, b, a, b)
    elif re.search(r'bottom|top|left|right|slide|translate|show|hide|enter|exit|lrc', low):
        out = bool(re.search(r'out|hide|exit|dismiss|close', low))
        if 'top' in low: axis, d = 'Y', '-100%'
        elif 'left' in low: axis, d = 'X', '-100%'
        elif 'right' in low: axis, d = 'X', '100%'
        else: axis, d = 'Y', '100%'
        fr, to = ('0', d) if out else (d, '0')
        body = '<translate %s android:duration="300" android:from%sDelta="%s" android:to%sDelta="%s" />' % (ANDROID_NS, axis, fr, axis, to)
    else:
        out = bool(re.search(r'out|hide|exit|dismiss|close', low))
        fr, to = ('1.0', '0.0') if out else ('0.0', '1.0')
        body = '<alpha %s android:duration="300" android:fromAlpha="%s" android:toAlpha="%s" />' % (ANDROID_NS, fr, to)
    return '<?xml version="1.0" encoding="utf-8"?>\n' + body + '\n'

def animator_xml(name):
    out = bool(re.search(r'out|hide|exit', name))
    fr, to = ('1', '0') if out else ('0', '1')
    return ('<?xml version="1.0" encoding="utf-8"?>\n<objectAnimator %s android:duration="300" '
            'android:propertyName="alpha" android:valueFrom="%s" android:valueTo="%s" android:valueType="floatType" />\n') % (ANDROID_NS, fr, to)

# ---------------------------------------------------------------- keyboards (xml type)
def key(code, label, width=None, extra=''):
    w = ' android:keyWidth="%s"' % width if width else ''
    return '        <Key android:codes="%s" android:keyLabel="%s"%s%s />' % (code, ('\\' + label if label in '@?' else xml_escape(label).replace("\\'", '&apos;')), w, extra)

def keyboard_xml(name):
    rows = []
    def digits(last):
        r = [[key(ord(str(d)), str(d)) for d in (1, 2, 3)], [key(ord(str(d)), str(d)) for d in (4, 5, 6)],
             [key(ord(str(d)), str(d)) for d in (7, 8, 9)]]
        r.append([last, key(48, '0'), key(-5, 'Delete', extra=' android:isRepeatable="true"')])
        return r, '33.33%p'
    if name == 'symbols_abc':
        rows = [[key(ord(c), c) for c in 'qwertyuiop'], [key(ord(c), c) for c in 'asdfghjkl'],
                [key(-1, 'Shift')] + [key(ord(c), c) for c in 'zxcvbnm'] + [key(-5, 'Delete')],
                [key(123123, '123', '20%p'), key(32, 'Space', '40%p'), key(789789, '#+=', '20%p'), key(-4, 'Done', '20%p')]]
        width = '10%p'
    elif name == 'symbols_symbol':
        rows = [[key(ord(c), c) for c in '!@#$%^&*()'], [key(ord(c), c) for c in '-_=+[]{};:'],
                [key(ord(c), c) for c in ',.?/\\|~'] + [key(-5, 'Delete', '30%p')],
                [key(456456, 'ABC', '20%p'), key(32, 'Space', '60%p'), key(-4, 'Done', '20%p')]]
        width = '10%p'
    else:
        last = {'symbols_finish': key(-4, 'Done'), 'symbols_point': key(46, '.'), 'symbols_x': key(88, 'X'),
                'symbols_next': key(-4, 'Next'), 'symbols_num_abc': key(456456, 'ABC')}.get(name, key(-3, 'Hide'))
        rows, width = digits(last)
    body = '\n'.join('    <Row>\n' + '\n'.join(r) + '\n    </Row>' for r in rows)
    return ('<?xml version="1.0" encoding="utf-8"?>\n<Keyboard %s android:keyWidth="%s" android:keyHeight="48dp"\n'
            '    android:horizontalGap="0px" android:verticalGap="0px">\n%s\n</Keyboard>\n') % (ANDROID_NS, width, body)

# ---------------------------------------------------------------- fixed ids
def fixed_ids():
    out = []   # (type, name, id, file)
    specs = [('com/zaltatro/keyboard/Resources2.java', None), ('com/zaltatro/cx/common/res/strings/Resources2.java', None),
             ('com/zaltatro/shortvideo/player/R.java', None)]
    cmap = {'Id': 'id', 'Layout2': 'layout', 'Color2': 'color', 'Array2': 'xml', 'Drawable2': 'drawable',
            'StringIds': 'string', 'string': 'string'}
    for rel, _ in specs:
        t = strip_comments(open(os.path.join(SRC, rel), encoding='utf-8').read())
        for m in re.finditer(r'class\s+(\w+)\s*\{', t):
            ty = cmap.get(m.group(1))
            if not ty: continue
            depth, i = 0, m.end() - 1
            while True:
                if t[i] == '{': depth += 1
                elif t[i] == '}':
                    depth -= 1
                    if depth == 0: break
                i += 1
            body = t[m.end():i]
            for a in re.finditer(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', body):
                out.append((ty, a.group(1), int(a.group(2), 0), rel))
    return out

# ---------------------------------------------------------------- generation
# ids of children that the code reaches by position (getChildAt) and by id at once, read from the code:
# MainActivity checks tabs by index (0 discover, 1 interaction, 3 circle, 4 mine; 2 is no tab) and
# FragmentSwitcher switches on the checked id (dynamic -> fragment 0, musicbox -> 1, find -> 2, my -> 3).
CHILD_IDS = {('activity_mian', 'main_radio'): ['dynamic', 'musicbox', None, 'find', 'my']}

ARRAYS = {
    'myhome_item_strings': ('string', ['Dynamics', 'Played', 'Song lists', 'Purchased', 'Works', 'Collection',
                                       'Downloads', 'Hometown', 'Posts']),
    'myhome_item_bottom_strings': ('string', ['我的勋章', '消息通知', '道具商城', 'MVP', '我的钱包', '活动中心',
                                              '申请音乐人', '申请淘歌达人', '上传作品']),
    'friends_relationship_item_head_strings': ('string', ['New friends', 'Phone contacts', 'Invite friends', 'Musicians']),
    'timing_list': ('string', ['Off', '15 minutes', '30 minutes', '60 minutes', '90 minutes', 'Custom']),
    'search_list': ('string', ['All', 'Songs', 'Users']),
    'mini_lyric_background_color_value': ('integer', ['0x99000000', '0x991E88E5', '0x9943A047', '0x99E53935', '0x998E24AA']),
    'mini_lyric_front_color_value': ('integer', ['0xFFFFFFFF', '0xFFFDD835', '0xFF4FC3F7', '0xFFFF8A80', '0xFFB9F6CA']),
    'minilyr_text_size_default_value': ('integer', ['16', '14', '18', '20', '22']),
    'minilyric_control_height_default_value': ('integer', ['48']),
}

def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    mode = 'wb' if isinstance(data, bytes) else 'w'
    with open(path, mode, **({} if mode == 'wb' else {'encoding': 'utf-8'})) as fh:
        fh.write(data)

def values_file(items):
    return '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join('    ' + i + '\n' for i in items) + '</resources>\n'

# the format of an attr by the TypedArray getter that reads it
FMT = {'getColor': 'color', 'getColorStateList': 'color|reference', 'getDimension': 'dimension',
       'getDimensionPixelSize': 'dimension', 'getDimensionPixelOffset': 'dimension',
       'getLayoutDimension': 'dimension', 'getBoolean': 'boolean', 'getInt': 'integer',
       'getInteger': 'integer', 'getString': 'string', 'getText': 'string', 'getNonResourceString': 'string',
       'getFloat': 'float', 'getFraction': 'fraction', 'getResourceId': 'reference',
       'getDrawable': 'reference', 'getTextArray': 'reference'}

class Gen:
    def __init__(self, out):
        self.out = out
        self.files = load_files()
        self.C = Classes(self.files)
        self.S = Scan(self.files, self.C)
        self.S.run()
        self.have, self.aar_attr_fmt = aar_resources()
        self.fixed = fixed_ids()
        self.refs = self.S.refs
        for ty, nm, _, _ in self.fixed:
            self.refs[ty].setdefault(nm, [])
        self.extra_layouts = {}
        self.counts = collections.Counter()

    def need(self, ty):
        return sorted(n for n in self.refs.get(ty, {}) if n not in self.have.get(ty, set()))

    # ---- strings
    def n_format_args(self, name):
        best = 0
        for f, p in self.refs['string'][name]:
            t = f.text
            ec = enclosing_call(t, p)
            if not ec: continue
            meth, q, argi, start = ec
            if meth in ('getString', 'getContextString', 'getResString', 'getText', 'getQuantityString'):
                args = split_args(t[q+1:matching_paren(t, q)])
                best = max(best, len(args) - argi - 1)
                ec2 = enclosing_call(t, start)
                if ec2 and ec2[0] == 'format' and ec2[2] == 0:
                    args2 = split_args(t[ec2[1]+1:matching_paren(t, ec2[1])])
                    best = max(best, len(args2) - 1)
                elif ec2 and ec2[0] == 'format' and ec2[2] == 1:
                    args2 = split_args(t[ec2[1]+1:matching_paren(t, ec2[1])])
                    best = max(best, len(args2) - 2)
        return min(best, 9)

    def gen_values(self):
        items = ['<string name="app_name">Dalvotix</string>']
        # strings whose text a job needs are written by hand in values/strings_by_hand.xml and kept
        by_hand = os.path.join(self.out, 'values/strings_by_hand.xml')
        if os.path.exists(os.path.join(RES, 'values/strings_by_hand.xml')) and not os.path.exists(by_hand):
            os.makedirs(os.path.dirname(by_hand), exist_ok=True)
            shutil.copy(os.path.join(RES, 'values/strings_by_hand.xml'), by_hand)
        kept = set(re.findall(r'<string name="([^"]+)"', open(by_hand, encoding='utf-8').read())) if os.path.exists(by_hand) else set()
        self.by_hand = kept
        for n in self.need('string'):
            if n == 'app_name' or n in kept: continue
            k = self.n_format_args(n)
            txt = xml_escape(words(n))
            if k: txt += ' ' + ' '.join('%%%d$s' % (i + 1) for i in range(k))
            items.append('<string name="%s">%s</string>' % (n, txt))
        write(os.path.join(self.out, 'values/strings.xml'), values_file(items))
        self.counts['string'] = len(items)
        items = ['<color name="%s">%s</color>' % (n, color_value(n)) for n in self.need('color')]
        write(os.path.join(self.out, 'values/colors.xml'), values_file(items)); self.counts['color'] = len(items)
        items = ['<dimen name="%s">%s</dimen>' % (n, dimen_value(n)) for n in self.need('dimen')]
        write(os.path.join(self.out, 'values/dimens.xml'), values_file(items)); self.counts['dimen'] = len(items)
        pub_ids = set(nm for ty, nm, _, _ in self.fixed if ty == 'id')
        items = ['<item type="id" name="%s" />' % n for n in sorted(set(self.need('id')) | pub_ids)]
        write(os.path.join(self.out, 'values/ids.xml'), values_file(items)); self.counts['id'] = len(items)
        items = []
        for n in self.need('integer'): items.append('<integer name="%s">1</integer>' % n)
        for n in self.need('bool'): items.append('<bool name="%s">false</bool>' % n)
        if items:
            write(os.path.join(self.out, 'values/integers.xml'), values_file(items))
        self.counts['integer'] = len(self.need('integer')); self.counts['bool'] = len(self.need('bool'))
        items = []
        for n in self.need('array'):
            kind, vals = ARRAYS.get(n, ('string', ['%s %d' % (words(n), i + 1) for i in range(3)]))
            if n not in ARRAYS: REPORT['array (guessed content)'].append(n)
            tag = 'string-array' if kind == 'string' else 'integer-array'
            items.append('<%s name="%s">%s</%s>' % (tag, n, ''.join('<item>%s</item>' % xml_escape(v) for v in vals), tag))
        if items: write(os.path.join(self.out, 'values/arrays.xml'), values_file(items))
        self.counts['array'] = len(items)
        items = []
        for n in self.need('plurals'):
            items.append('<plurals name="%s"><item quantity="one">%%d %s</item><item quantity="other">%%d %s</item></plurals>' % (n, words(n), words(n)))
        if items: write(os.path.join(self.out, 'values/plurals.xml'), values_file(items))
        self.counts['plurals'] = len(items)

    # ---- styles
    def gen_styles(self):
        items = []
        for n in self.need('style'):
            dialog_use = False
            theme_use = False
            for f, p in self.refs['style'][n]:
                ec = enclosing_call(f.text, p)
                if not ec: continue
                if ec[0] in ('super', 'this') and re.search(r'extends\s+[\w.]*Dialog\b', f.text): dialog_use = True
                if ec[0].endswith('Dialog') or ec[0] == 'Builder': dialog_use = True
                if ec[0] in ('setTheme',): theme_use = True
            if 'Dialog' in n or 'dialog' in n or dialog_use:
                parent = 'Theme.AppCompat.Light.Dialog'
            elif re.search(r'Theme|theme|Activity', n) or theme_use:
                parent = 'Theme.AppCompat.Light.NoActionBar'
            else:
                parent = ''
            # Animation styles used in windowAnimations stay empty
            if re.search(r'[Aa]nim', n) and not theme_use: parent = ''
            items.append('<style name="%s" parent="%s" />' % (n.replace('_', '.'), parent))
        write(os.path.join(self.out, 'values/styles.xml'), values_file(items))
        self.counts['style'] = len(items)

    # ---- styleables and attrs
    def gen_attrs(self):
        names = set(self.refs.get('styleable', {}))
        bases = set()
        for n in names:
            for f, p in self.refs['styleable'][n]:
                ec = enclosing_call(f.text, p)
                if ec and ec[0] == 'obtainStyledAttributes' or (ec and ec[0] == 'obtainAttributes'):
                    bases.add(n)
        obtained = set(bases)
        for n in names:
            for b in names:
                # a prefix of other names is a styleable too, unless it is itself an attr of an obtained one
                if n != b and n.startswith(b + '_') and not any(b.startswith(o + '_') for o in obtained): bases.add(b)
        members = collections.defaultdict(list)
        fmts = collections.defaultdict(set)
        for n in sorted(names - bases):
            cands = [b for b in bases if n.startswith(b + '_')]
            if cands:
                b = max(cands, key=len)
            else:
                b = n.split('_')[0]; bases.add(b)
            a = n[len(b) + 1:]
            if a.startswith('android_'): a = 'android:' + a[len('android_'):]
            members[b].append(a)
            for f, p in self.refs['styleable'][n]:
                t = f.text
                ec = enclosing_call(t, p)
                meth = ec[0] if ec else None
                if not (meth and meth.startswith('get')):
                    m = re.compile(r'\.(get\w+)\s*\(').search(t, p, p + 400)
                    meth = m.group(1) if m else None
                fm = FMT.get(meth)
                if fm: fmts[a].add(fm)
        # a styleable read only by index (a.getColor(1, ..)): its attrs named after the variables they are read
        # into where those sort in index order, else after the styleable and the index
        for b in sorted(bases):
            if members.get(b) or b in self.have['styleable']: continue
            got = {}
            for f, p in self.refs['styleable'].get(b, []):
                seg = f.text[p:p + 4000].split('recycle()')[0]
                for m in re.finditer(r'(?:(\w+)\s*=\s*)?\w+\s*\.\s*(get\w+)\s*\(\s*(\d+)\s*[,)]', seg):
                    got.setdefault(int(m.group(3)), (m.group(1), m.group(2)))
            if not got: continue
            n = max(got) + 1
            vs = [got.get(i, (None, None))[0] for i in range(n)]
            # (attrs are indexed by resource id: a library's attr would come first)
            if not (all(vs) and len(set(vs)) == n and vs == sorted(vs) and not set(vs) & self.have['attr']):
                vs = ['%s%02d' % (b[0].lower() + b[1:], i) for i in range(n)]
            for i, a in enumerate(vs):
                members[b].append(a)
                fm = FMT.get(got.get(i, (None, None))[1])
                if fm: fmts[a].add(fm)
        for n in self.refs.get('attr', {}):
            if n not in self.have['attr']: fmts.setdefault(n, set())
        top = []
        declared = set()
        allattrs = set(a for b in members for a in members[b]) | set(self.need('attr'))
        for a in sorted(allattrs):
            if a.startswith('android:') or a in self.have['attr']: continue
            fs = set()
            for x in fmts.get(a, set()): fs |= set(x.split('|'))
            fm = '|'.join(sorted(fs)) if fs else 'reference|string|color|dimension|integer|float|boolean'
            if 'color' in fs and 'dimension' in fs: REPORT['attr read as colour and dimension'].append(a)
            top.append('<attr name="%s" format="%s" />' % (a, fm))
            declared.add(a)
        for b in sorted(members.keys() | bases):
            if b in self.have['styleable']:
                missing = [a for a in members.get(b, []) if b + '_' + a.replace(':', '_') not in self.have['styleable']]
                if missing: REPORT['styleable of a library, members missing'].append('%s: %s' % (b, missing))
                continue
            inner = ''.join('<attr name="%s" />' % a for a in sorted(set(members.get(b, []))))
            top.append('<declare-styleable name="%s">%s</declare-styleable>' % (b, inner))
        write(os.path.join(self.out, 'values/attrs.xml'), values_file(top))
        self.counts['styleable'] = len([b for b in members.keys() | bases if b not in self.have['styleable']])
        self.counts['attr'] = len(declared)

    # ---- art
    def gen_art(self):
        anim_near = set()
        bitmap_use = set()
        for n, sites in self.refs.get('drawable', {}).items():
            for f, p in sites:
                t = f.text
                if 'AnimationDrawable' in t:
                    w = t[max(0, p - 400):p + 400]
                    if '(AnimationDrawable)' in w: anim_near.add(n)
                ec = enclosing_call(t, p)
                if ec and ec[0] in ('decodeResource',): bitmap_use.add(n)
                if ec and re.search(r'\(\s*BitmapDrawable\s*\)\s*$', t[max(0, ec[3] - 40):ec[3]]): bitmap_use.add(n)
        for ty in ('drawable', 'mipmap'):
            for n in self.need(ty):
                if n in anim_near and n not in bitmap_use:
                    write(os.path.join(self.out, ty, n + '.xml'), animlist_xml(n)); self.counts[ty + ' (animation-list)'] += 1
                elif STATE_RE.search(n) and n not in bitmap_use and ty == 'drawable':
                    write(os.path.join(self.out, ty, n + '.xml'), selector_xml(n)); self.counts[ty + ' (selector)'] += 1
                else:
                    write(os.path.join(self.out, ty, n + '.png'), png_bytes(rgb_of(hsl_color(n)))); self.counts[ty + ' (png)'] += 1

    def gen_misc(self):
        for n in self.need('anim'):
            write(os.path.join(self.out, 'anim', n + '.xml'), anim_xml(n)); self.counts['anim'] += 1
        for n in self.need('animator'):
            write(os.path.join(self.out, 'animator', n + '.xml'), animator_xml(n)); self.counts['animator'] += 1
        for n in self.need('menu'):
            write(os.path.join(self.out, 'menu', n + '.xml'), '<?xml version="1.0" encoding="utf-8"?>\n<menu %s />\n' % ANDROID_NS)
            self.counts['menu'] += 1
        for n in self.need('xml'):
            if n.startswith('symbols'):
                write(os.path.join(self.out, 'xml', n + '.xml'), keyboard_xml(n))
            else:
                write(os.path.join(self.out, 'xml', n + '.xml'), '<?xml version="1.0" encoding="utf-8"?>\n<paths />\n')
            self.counts['xml'] += 1
        for n in self.need('raw'):
            write(os.path.join(self.out, 'raw', n), b''); self.counts['raw'] += 1
        for n in self.need('font'):
            shutil.copy(FONT, os.path.join(self.out, 'font', n + '.ttf')); self.counts['font'] += 1

    def gen_public(self):
        seen_type = {}
        seen_id = {}
        items = []
        for ty, nm, rid, rel in self.fixed:
            tb = (rid >> 16) & 0xff
            if (rid >> 24) != 0x7f:
                REPORT['fixed id not in app package'].append('%s/%s %s' % (ty, nm, hex(rid))); continue
            if seen_type.setdefault(ty, tb) != tb or any(t2 != ty and b == tb for t2, b in seen_type.items()):
                REPORT['fixed id with clashing type byte'].append('%s/%s 0x%08x (%s)' % (ty, nm, rid, rel)); continue
            key = (ty, nm)
            if key in seen_id:
                if seen_id[key] != rid: REPORT['fixed id given twice'].append('%s/%s' % key)
                continue
            if rid in seen_id.values():
                REPORT['fixed id value clash'].append('%s/%s 0x%08x' % (ty, nm, rid)); continue
            seen_id[key] = rid
            items.append('<public type="%s" name="%s" id="0x%08x" />' % (ty, nm, rid))
        write(os.path.join(self.out, 'values/public.xml'), values_file(items))
        self.counts['public'] = len(items)

    # ---- layouts
    VIEW = 'android.view.View'
    def classify(self, fqn):
        ch = self.C.chain(fqn)
        return ch

    def pick_class(self, cands, own=None):
        """cands: [(name as written or None, JFile)] -> (fqn or None); most specific View subclass.
        own: the layout's name; where the classes conflict, the casts of the files that set that layout win."""
        scored = collections.Counter()
        chains = {}
        strong = [(n, f) for n, f in cands if n and not n.startswith('~')]
        weak = [(n.lstrip('~'), f) for n, f in cands if n and n.startswith('~')]
        if strong and weak:
            # a weak class stays where every strong one is it or an ancestor of it (a View field for a container)
            sfq = set(self.C.resolve(n, f) for n, f in strong)
            weak = [(n, f) for n, f in weak if self.C.resolve(n, f) and sfq <= set(self.C.chain(self.C.resolve(n, f)))]
        cands = strong + weak if strong else [(n.lstrip('~') if n else n, f) for n, f in cands]
        for name, f in cands:
            if not name: continue
            fq = self.C.resolve(name, f)
            if not fq:
                if name not in ('View',): self.unresolved[name] += 1
                continue
            ch = self.C.chain(fq)
            if self.VIEW not in ch: continue
            chains[fq] = ch
            scored[fq] += 1
        if not scored: return None
        # drop candidates that are ancestors of another candidate
        best = [c for c in scored if not any(c != d and c in chains[d] for d in scored)]
        best.sort(key=lambda c: (-scored[c], -len(chains[c]), c))
        if len(best) > 1 and own:
            mine = set(self.C.resolve(n, f) for n, f in cands if n and own in self.S.ownlayouts.get(f.cls, ()))
            best = [c for c in best if c in mine] + [c for c in best if c not in mine]
        if len(best) > 1: self.conflicts.append((getattr(self, '_cur', None), best, sorted(set(f.rel for _, f in cands))))
        return best[0]

    def concrete(self, fq):
        """A class to put in XML for fq: itself if concrete, else the nearest concrete ancestor."""
        for c in self.C.chain(fq):
            if c in CONCRETE: return 'android.widget.' + CONCRETE[c] if '.' not in CONCRETE[c] else CONCRETE[c]
            sup, abstract, iface = self.C.info(c)
            if iface: return None
            if not abstract: return c
        return None

    def is_group(self, fq):
        ch = self.C.chain(fq) if fq else []
        if 'android.view.ViewGroup' not in ch: return False
        bad = ('android.widget.AdapterView', 'android.support.v7.widget.RecyclerView', 'android.support.v4.view.ViewPager',
               'android.webkit.WebView')
        return not any(b in ch for b in bad)

    def draws_own_bitmap(self, fq):
        """A view class of the project that makes a bitmap of its own measured size."""
        for c in self.C.chain(fq) if fq else []:
            t = self.C.proj[c].text if c in self.C.proj else ''
            if 'createBitmap(' in t and re.search(r'createBitmap\(\s*(?:viewWidth|getMeasuredWidth\(\)|getWidth\(\)|w)\s*,', t) and \
                    re.search(r'getMeasuredHeight\(\)|onSizeChanged', t):
                return True
        return False

    def fills_offered_height(self, fq):
        """A bar of the project (a title bar's indicator, a tab strip) whose own code adds children as high as
        their parent: left at wrap_content it takes all the height it is offered, and the list below it gets none."""
        ch = self.C.chain(fq) if fq else []
        if any(c in ch for c in ('android.widget.AbsListView', 'android.support.v7.widget.RecyclerView',
                                  'android.support.v4.view.ViewPager', 'android.webkit.WebView')) or self.is_scroll(fq):
            return False
        for c in ch:
            t = self.C.proj[c].text if c in self.C.proj else ''
            if 'setMeasuredDimension(' in t: return False
            if re.search(r'\b(?:Abs)?(?:ListView|RecyclerView|ScrollView|WebView)\b', t): return False   # holds the screen's content
            high = r'new\s+[\w.]*LayoutParams\([^;()]*(?:\([^;()]*\))?[^;()]*,\s*(?:[\w.]*\.)?(?:MATCH_PARENT|FILL_PARENT)\s*\)'
            for m in re.finditer(r'(?<![\w.])(?:(?:this|super)\.)?addView\(\s*\w+\s*,\s*([^;]*)\)\s*;', t):
                a = m.group(1).strip()
                if re.match(high, a) or re.match(r'\w+$', a) and re.search(r'\b' + a + r'\s*=\s*' + high, t):
                    return True
        return False

    def is_scroll(self, fq):
        ch = self.C.chain(fq) if fq else []
        return any(c in ch for c in ('android.widget.ScrollView', 'android.widget.HorizontalScrollView',
                                      'android.support.v4.widget.NestedScrollView'))

    def open_tag(self, fq, attrs, close):
        tag = tag_for(fq) if fq else 'View'
        if '$' in tag:
            head = '<view class="%s"' % tag
            end = '</view>'
        else:
            head = '<' + tag
            end = '</%s>' % tag
        return head + attrs + (' />' if close else '>'), end

    def gen_layouts(self):
        self.unresolved = collections.Counter()
        self.conflicts = []
        stub_target = 'viewstub_content'
        need_stub = False
        views = self.S.views
        # the keyboard panel's views bound through a variable id
        kb = next((f for f in self.files if f.rel == 'com/zaltatro/keyboard/KeyboardUtil.java'), None)
        if kb:
            for vid in ('keyboard_view', 'keyboard_view_abc_sym'):
                views['input'][vid].append(('PpKeyBoardView' if self.C.resolve('PpKeyBoardView', kb) else
                                            'android.inputmethodservice.KeyboardView', None, kb))
        # the video players' own layouts (getLayoutId of a JZVideoPlayer subclass) carry the views that
        # the served player looks up itself, typed as in its standard layout
        jz = os.path.join(AARS, 'cn.jzvd-jiaozivideoplayer/res/layout/jz_layout_standard.xml')
        if os.path.exists(jz):
            jzviews = re.findall(r'<([\w.]+)\s[^>]*?android:id="@\+id/(\w+)"', open(jz).read())
            for f in self.files:
                if 'JZVideoPlayer' not in f.text: continue
                for L in re.findall(r'getLayoutId\(\)\s*\{\s*return\s+(?:[\w.]+\.)?R\.layout\.(\w+);', f.text):
                    for tag, vid in jzviews:
                        if vid not in views[L]:
                            views[L][vid].append(('android.widget.' + tag if '.' not in tag else tag, None, f))
        for L in self.need('layout') + ['viewstub_content']:
            if L == 'viewstub_content' and not need_stub: continue
            ids = views.get(L, {})
            cls = {}
            for vid, lst in ids.items():
                self._cur = (L, vid)
                fq = self.pick_class([(c, f) for c, _, f in lst], L)
                if fq:
                    c2 = self.concrete(fq)
                    if c2 != fq: REPORT['abstract view class replaced'].append('%s/%s: %s -> %s' % (L, vid, fq, c2))
                    fq = c2
                if L in self.S.remote_layouts and (fq is None or fq == self.VIEW):
                    fq = 'android.widget.FrameLayout'   # RemoteViews inflate only the classes they allow
                cls[vid] = fq
            parent = {}
            for vid, lst in ids.items():
                ps = [p for _, p, _ in lst if p and p != vid and p in ids]
                if ps: parent[vid] = ps[0]
            # a pager title strip must be a direct child of a ViewPager
            pagers = [v for v in sorted(ids) if cls.get(v) and 'android.support.v4.view.ViewPager' in self.C.chain(cls[v])]
            strips = [v for v in sorted(ids) if pagers and cls.get(v) and 'android.support.v4.view.PagerTitleStrip' in self.C.chain(cls[v])]
            for vid in strips: parent[vid] = pagers[0]
            # break cycles
            for vid in list(parent):
                seen = {vid}; p = parent.get(vid)
                while p is not None:
                    if p in seen: parent.pop(vid, None); break
                    seen.add(p); p = parent.get(p)
            # a parent that cannot hold children loses them
            for vid, p in list(parent.items()):
                pf = cls.get(p)
                if pf is None or pf == self.VIEW: cls[p] = 'android.widget.LinearLayout'   # a plain View the code looks inside
                elif not self.is_group(pf) and not (p in pagers and vid in strips): parent.pop(vid)
            children = collections.defaultdict(list)
            for vid in sorted(ids):
                children[parent.get(vid)].append(vid)
            for vid, need in sorted(self.S.childneed.get(L, {}).items()):
                if vid not in ids or not self.is_group(cls.get(vid) or 'android.widget.LinearLayout'): continue
                if cls.get(vid) is None: cls[vid] = 'android.widget.LinearLayout'
                cfq = self.pick_class([(c, f) for c, _, f in need])
                cfq = self.concrete(cfq) if cfq else self.VIEW
                n = max(i for _, i, _ in need) + 1
                have_n = len(children.get(vid, []))
                for i in range(have_n, n):
                    cid = (CHILD_IDS.get((L, vid)) or [None] * n)[i]
                    children[vid].append('\0' + (cfq or self.VIEW) + ('@' + cid if cid else ''))
                    self.counts['layout children for getChildAt'] += 1
            # root
            rc = self.pick_class([(c, f) for c, f in self.S.rootcast.get(L, []) if c not in ('View', 'android.view.View')])
            if rc: rc = self.concrete(rc)
            if rc == self.VIEW: rc = None
            root_id = None
            if rc and not self.is_group(rc):
                # a single view as root: give it the id it is most likely looked up by
                for vid in children[None]:
                    if cls.get(vid) == rc or cls.get(vid) is None:
                        root_id = vid; break
                if children[None] and (len(children[None]) > 1 or root_id is None):
                    REPORT['layout root is not a group, ids dropped'].append(L)
            if not rc: rc = 'android.widget.LinearLayout'
            lines = ['<?xml version="1.0" encoding="utf-8"?>']
            LPK = {'RelativeLayout': 'android.widget.RelativeLayout', 'LinearLayout': 'android.widget.LinearLayout',
                   'FrameLayout': 'android.widget.FrameLayout',
                   'ConstraintLayout': 'android.support.constraint.ConstraintLayout',
                   'CoordinatorLayout': 'android.support.design.widget.CoordinatorLayout'}
            def emit(vid, fq, kids, depth, root=False, pfq=None):
                nonlocal need_stub
                ind = '    ' * depth
                k = self.S.lpneed.get(L, {}).get(vid)
                if k and not root and LPK[k] not in self.C.chain(pfq or 'android.widget.LinearLayout'):
                    w = tag_for(LPK[k])
                    lines.append(ind + '<%s android:layout_width="match_parent" android:layout_height="wrap_content"%s>' % (
                        w, ' android:orientation="vertical"' if w == 'LinearLayout' else ''))
                    emit(vid, fq, kids, depth + 1, pfq=LPK[k])
                    lines.append(ind + '</%s>' % w)
                    self.counts['layout LayoutParams wrappers'] += 1
                    return
                attrs = ''
                if root: attrs += ' ' + ANDROID_NS + '\n' + ind + '   '
                if vid: attrs += ' android:id="@+id/%s"' % vid
                w, hh = ('match_parent', 'match_parent') if root else ('match_parent', 'wrap_content')
                if not root and self.draws_own_bitmap(fq): hh = '60dp'   # a bitmap of its measured size needs a height
                if not root and self.fills_offered_height(fq):
                    hh = '44dp'; REPORT['bars given a fixed height'].append('%s/%s: %s' % (L, vid, fq))
                attrs += ' android:layout_width="%s" android:layout_height="%s"' % (w, hh)
                if fq == 'android.view.ViewStub':
                    attrs += ' android:layout="@layout/%s"' % stub_target; need_stub = True
                    kids = []
                if fq and fq.endswith('LinearLayout') and fq.startswith('android.widget.'):
                    attrs += ' android:orientation="vertical"'
                if vid in self.S.bgneed.get(L, ()):
                    attrs += ' android:background="@drawable/layout_background_shape"'   # the code changes it
                    if not os.path.exists(os.path.join(self.out, 'drawable/layout_background_shape.xml')):
                        write(os.path.join(self.out, 'drawable/layout_background_shape.xml'),
                              '<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android"'
                              ' android:shape="rectangle">\n    <solid android:color="#DDDDDD" />\n</shape>\n')
                if any((f.rel, vid) in self.S.cdneed for _, _, f in ids.get(vid, ())):
                    attrs += ' android:drawableLeft="@drawable/compound_drawable_shape"'   # the code tints it
                    if not os.path.exists(os.path.join(self.out, 'drawable/compound_drawable_shape.xml')):
                        write(os.path.join(self.out, 'drawable/compound_drawable_shape.xml'),
                              '<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android"'
                              ' android:shape="rectangle">\n    <size android:width="16dp" android:height="16dp" />\n'
                              '    <solid android:color="#DDDDDD" />\n</shape>\n')
                if vid in getattr(self, 'by_hand', ()) and fq and 'android.widget.TextView' in self.C.chain(fq):
                    attrs += ' android:text="@string/%s"' % vid   # a text written by hand under the view's own id
                elif fq and 'android.widget.TextView' in self.C.chain(fq) and 'android.widget.EditText' not in self.C.chain(fq) and \
                        any((g.rel, vid) in self.S.clickneed for _, _, g in ids.get(vid, ())) and \
                        not any((g.rel, vid) in self.S.textset for _, _, g in ids.get(vid, ())):
                    attrs += ' android:text="%s"' % xml_escape(words(vid))   # clicked and given no text by the code: a word
                if fq and 'ImageView' in fq.rsplit('.', 1)[-1] and not root:
                    attrs = attrs.replace('android:layout_width="match_parent" android:layout_height="wrap_content"',
                                          'android:layout_width="wrap_content" android:layout_height="wrap_content"')
                if not kids:
                    o, _ = self.open_tag(fq, attrs, True); lines.append(ind + o); return
                o, e = self.open_tag(fq, attrs, False); lines.append(ind + o)
                d = depth + 1
                if self.is_scroll(fq):
                    lines.append(ind + '    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">')
                    d += 1
                for k in kids:
                    if k.startswith('\0'):
                        kfq, _, kid = k[1:].partition('@')
                        o, _ = self.open_tag(kfq, (' android:id="@+id/%s"' % kid if kid else '') +
                                             ' android:layout_width="wrap_content" android:layout_height="wrap_content"', True)
                        lines.append(ind + '    ' * (d - depth) + o)
                        continue
                    emit(k, cls.get(k), children.get(k, []), d, pfq=fq if not self.is_scroll(fq) else 'android.widget.LinearLayout')
                if self.is_scroll(fq): lines.append(ind + '    </LinearLayout>')
                lines.append(ind + e)
            if rc and not self.is_group(rc):
                emit(root_id, rc, [], 0, root=True)
            else:
                emit(None, rc, children[None], 0, root=True)
            write(os.path.join(self.out, 'layout', L + '.xml'), '\n'.join(lines) + '\n')
            self.counts['layout'] += 1
            self.counts['layout views'] += len(ids)
            if not ids: self.counts['layout (no views found)'] += 1


    def run(self):
        os.makedirs(self.out, exist_ok=True)
        self.gen_values(); self.gen_styles(); self.gen_attrs(); self.gen_art(); self.gen_misc()
        self.gen_public(); self.gen_layouts()
        json.dump(JAVAP, open(JAVAP_CACHE_F, 'w'))

FONT = None

def aapt_check(resdir):
    rdir = tempfile.mkdtemp(prefix='genr-')
    aapt = open(os.path.join(REPO, 'build/aapt.sh')).read()
    pk = re.search(r'packages=\((.*?)\)\n', aapt, re.S).group(1).split()
    res = ['-S', resdir]
    for a in sorted(os.listdir(AARS)):
        d = os.path.join(AARS, a)
        if not os.path.isdir(d): continue
        m = re.search(r'package="([^"]*)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
        if m: pk.append(m.group(1))
        if os.path.isdir(os.path.join(d, 'res')): res += ['-S', os.path.join(d, 'res')]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M',
           os.path.join(REPO, 'src/main/AndroidManifest.xml')] + res + ['-I', FW, '-J', rdir,
           '--extra-packages', ':'.join(pk)]
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    return r.returncode, r.stdout, rdir

def main():
    global FONT
    fonts = [os.path.join(d, f) for d, _, fs in os.walk('/usr/share/fonts') for f in fs if f.endswith('.ttf')]
    pref = [f for f in fonts if f.endswith('/DejaVuSans.ttf')]
    FONT = (pref or sorted(fonts) or [None])[0]
    out = tempfile.mkdtemp(prefix='genres-', dir='/tmp')
    g = Gen(out)
    g.run()
    # layouts written by hand (their first comment says so) are kept as they are
    for d in glob.glob(os.path.join(RES, 'layout*')):
        for f in os.listdir(d):
            if '<!-- written by hand' in open(os.path.join(d, f), encoding='utf-8').read(400):
                os.makedirs(os.path.join(out, os.path.basename(d)), exist_ok=True)
                shutil.copy(os.path.join(d, f), os.path.join(out, os.path.basename(d), f))
    # xml files and drawables written by hand (a provider's paths the manifest names, a shape a row recolours) are kept the same way
    for f in glob.glob(os.path.join(RES, 'xml', '*.xml')) + glob.glob(os.path.join(RES, 'drawable*', '*.xml')):
        if '<!-- written by hand' in open(f, encoding='utf-8').read(400):
            kind = os.path.basename(os.path.dirname(f))
            os.makedirs(os.path.join(out, kind), exist_ok=True)
            shutil.copy(f, os.path.join(out, kind, os.path.basename(f)))
    rc, log, rdir = aapt_check(out)
    shutil.rmtree(rdir, ignore_errors=True)
    print('\n'.join(l for l in log.splitlines() if 'warning' not in l.lower())[-6000:])
    print('counts:', json.dumps(g.counts, indent=1))
    rep = {k: v for k, v in REPORT.items()}
    rep['unresolved view classes'] = g.unresolved.most_common()
    rep['lookups in files with no layout'] = g.S.unattributed.most_common()
    rep['class conflicts'] = g.conflicts
    json.dump(rep, open(os.path.join(REPO, 'target/res-report.json'), 'w'), indent=1, ensure_ascii=False)
    if rc:
        print('AAPT FAILED on', out); sys.exit(2)
    print('aapt ok:', out, rdir)
    if '--no-swap' in sys.argv: return
    old = RES + '.old'
    shutil.rmtree(old, ignore_errors=True)
    shutil.rmtree(RES + '.new', ignore_errors=True)
    shutil.copytree(out, RES + '.new')
    if os.path.exists(RES): os.rename(RES, old)
    os.rename(RES + '.new', RES)
    shutil.rmtree(old, ignore_errors=True)
    shutil.rmtree(out, ignore_errors=True)
    print('swapped into', RES)
    # fonts that the code loads from assets by name
    for f in g.files:
        for m in re.finditer(r'createFromAsset\s*\([^;]*?"([\w./-]+\.(?:ttf|otf))"', f.text):
            dst = os.path.join(REPO, 'src/main/assets', m.group(1))
            if FONT and not os.path.exists(dst):
                os.makedirs(os.path.dirname(dst), exist_ok=True); shutil.copy(FONT, dst); print('font asset', dst)
        # Lottie animations that the code loads from assets by name: one solid full-size layer
        for m in re.finditer(r'setAnimation\s*\(\s*"([\w./-]+\.json)"', f.text):
            dst = os.path.join(REPO, 'src/main/assets', m.group(1))
            if not os.path.exists(dst):
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                layer = {'ddd': 0, 'ind': 1, 'ty': 1, 'nm': 'placeholder', 'sr': 1, 'ao': 0, 'sw': 750, 'sh': 1334,
                         'sc': '#3a7bd5', 'ip': 0, 'op': 74, 'st': 0, 'bm': 0,
                         'ks': {'o': {'a': 0, 'k': 100}, 'r': {'a': 0, 'k': 0}, 'p': {'a': 0, 'k': [375, 667, 0]},
                                'a': {'a': 0, 'k': [375, 667, 0]}, 's': {'a': 0, 'k': [100, 100, 100]}}}
                json.dump({'v': '5.5.0', 'fr': 30, 'ip': 0, 'op': 74, 'w': 750, 'h': 1334, 'nm': m.group(1),
                           'ddd': 0, 'assets': [], 'layers': [layer]}, open(dst, 'w'))
                print('animation asset', dst)

if __name__ == '__main__':
    main()
