"""Source scanning helpers for gen.py (the resources generator)."""
import os, re, sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from paths import ROOT as REPO
SRC = os.path.join(REPO, 'src/main/java')
STUBS = os.path.join(REPO, 'stubs')

def strip_comments(t):
    """Remove // and /* */ comments, keep string and char literals (replaced contents kept)."""
    out = []
    i, n = 0, len(t)
    while i < n:
        c = t[i]
        if c == '/' and i + 1 < n and t[i+1] == '/':
            j = t.find('\n', i)
            if j < 0: break
            out.append(' ' * (j - i)); i = j
        elif c == '/' and i + 1 < n and t[i+1] == '*':
            j = t.find('*/', i + 2)
            if j < 0: j = n - 2
            out.append(re.sub(r'[^\n]', ' ', t[i:j+2])); i = j + 2
        elif c == '"' or c == "'":
            j = i + 1
            while j < n and t[j] != c and t[j] != '\n':
                if t[j] == '\\': j += 1
                j += 1
            out.append(t[i:j+1]); i = j + 1
        else:
            out.append(c); i += 1
    return ''.join(out)

class JFile:
    def __init__(self, path, root):
        self.path = path
        self.rel = os.path.relpath(path, root)
        raw = open(path, encoding='utf-8', errors='replace').read()
        self.text = strip_comments(raw)
        m = re.search(r'^\s*package\s+([\w.]+)\s*;', self.text, re.M)
        self.pkg = m.group(1) if m else ''
        self.imports = {}
        self.wild = []
        for m in re.finditer(r'^\s*import\s+(static\s+)?([\w.]+)(\.\*)?\s*;', self.text, re.M):
            if m.group(1): continue
            if m.group(3): self.wild.append(m.group(2))
            else: self.imports[m.group(2).rsplit('.', 1)[-1]] = m.group(2)
        self.cls = os.path.basename(path)[:-5]

def load_files():
    fs = []
    for d, _, names in os.walk(SRC):
        for f in names:
            if f.endswith('.java'): fs.append(JFile(os.path.join(d, f), SRC))
    for d, _, names in os.walk(STUBS):
        for f in names:
            if f.endswith('.java'): fs.append(JFile(os.path.join(d, f), STUBS))
    return fs

def enclosing_call(t, p):
    """Position p inside an argument list: return (method_name, open_paren_pos, arg_index, call_start)
    where call_start is where the receiver chain of the call begins. None if not inside a call."""
    depth = 0
    i = p - 1
    commas = 0
    while i >= 0:
        c = t[i]
        if c in ')]}':
            depth += 1
        elif c in '([{':
            if depth == 0:
                if c != '(': return None
                break
            depth -= 1
        elif c == ',' and depth == 0:
            commas += 1
        elif c == ';' and depth == 0:
            return None
        i -= 1
    if i < 0: return None
    q = i
    j = q - 1
    while j >= 0 and t[j].isspace(): j -= 1
    e = j + 1
    while j >= 0 and (t[j].isalnum() or t[j] in '_$'): j -= 1
    name = t[j+1:e]
    start = receiver_start(t, j + 1)
    return name, q, commas, start

def receiver_start(t, k):
    """k = start of a method name; walk back over `recv.` chains incl. balanced (...) calls."""
    j = k - 1
    while j >= 0 and t[j].isspace(): j -= 1
    while j >= 0 and t[j] == '.':
        j -= 1
        while j >= 0 and t[j].isspace(): j -= 1
        if j >= 0 and t[j] == ')':
            depth = 0
            while j >= 0:
                if t[j] == ')': depth += 1
                elif t[j] == '(':
                    depth -= 1
                    if depth == 0: break
                j -= 1
            j -= 1
            while j >= 0 and t[j].isspace(): j -= 1
        while j >= 0 and (t[j].isalnum() or t[j] in '_$'): j -= 1
        k = j + 1
        while j >= 0 and t[j].isspace(): j -= 1
    return k

CAST_RE = re.compile(r'\(\s*((?:[A-Za-z_][\w]*\.)*[A-Z][\w]*)\s*(?:<[^()]*>)?\s*\)\s*\(?\s*$')

def cast_before(t, start):
    """Cast type written right before position start (e.g. `(TextView) v.findViewById(`)."""
    pre = t[max(0, start - 200):start]
    m = CAST_RE.search(pre)
    return m.group(1) if m else None

ASSIGN_RE = re.compile(r'(?:([A-Z][\w.]*(?:<[^=;]*?>)?)\s+)?([\w.]+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?\(?\s*$')

def assigned_to(t, start):
    """(declared_type or None, var name) if the expression at start is the right side of `x =`."""
    pre = t[max(0, start - 200):start]
    m = ASSIGN_RE.search(pre)
    if not m: return None
    if pre[m.start(2) - 1:m.start(2)] == '=' : return None
    var = m.group(2)
    if var.startswith('this.'): var = var[5:]
    return m.group(1), var

def matching_paren(t, q):
    depth = 0
    for i in range(q, len(t)):
        if t[i] == '(': depth += 1
        elif t[i] == ')':
            depth -= 1
            if depth == 0: return i
    return len(t) - 1

def split_args(s):
    out, depth, cur = [], 0, []
    for c in s:
        if c in '([{': depth += 1
        elif c in ')]}': depth -= 1
        if c == ',' and depth == 0:
            out.append(''.join(cur)); cur = []
        else: cur.append(c)
    if ''.join(cur).strip(): out.append(''.join(cur))
    return out

CTRL = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'try', 'else', 'do', 'finally', 'return', 'new'}

def method_open(t, p):
    """(where its body opens, its signature's match: name, parameters) of the innermost method or
    constructor whose body holds position p, walking past blocks and anonymous classes' bodies
    (`new X() {`); (None, None) outside one."""
    depth = 0
    i = p - 1
    while i >= 0:
        c = t[i]
        if c == '}': depth += 1
        elif c == '{':
            if depth == 0:
                pre = t[max(0, i - 300):i]
                m = re.search(r'\b(\w+)\s*\(([^()]*)\)\s*(?:throws\s+[\w.,\s]+)?$', pre)
                if m and m.group(1) not in CTRL:
                    # `new X() {` is an anonymous class: keep going outwards
                    if not re.search(r'\bnew\s+[\w.<>]*$', pre[:m.start(1)].rstrip()) and \
                            not re.search(r'\bnew\s*$', pre[:m.start(1)]):
                        return i, m
            else:
                depth -= 1
        i -= 1
    return None, None

def enclosing_method(t, p):
    """Name of the method whose body holds position p (skipping anonymous classes and blocks)."""
    m = method_open(t, p)[1]
    return m.group(1) if m else None

def class_spans(t):
    """[(start, end, name)] for each class body in t."""
    out = []
    for m in re.finditer(r'\b(?:class|interface|enum)\s+(\w+)[^{;]*\{', t):
        q = m.end() - 1
        depth = 0
        i = q
        n = len(t)
        while i < n:
            c = t[i]
            if c == '{': depth += 1
            elif c == '}':
                depth -= 1
                if depth == 0: break
            elif c == '"' or c == "'":
                j = i + 1
                while j < n and t[j] != c and t[j] != '\n':
                    if t[j] == '\\': j += 1
                    j += 1
                i = j
            i += 1
        out.append((q, i, m.group(1)))
    return out

def innermost_class(spans, p):
    best = None
    for s, e, n in spans:
        if s <= p <= e and (best is None or s > best[0]): best = (s, e, n)
    return best[2] if best else None
