#!/usr/bin/env python3
"""Compute a flat, pinned dependency list (Gradle-like: highest version wins) for Android
libraries whose POMs Maven cannot resolve transitively as published (AAR types missing,
strict ranges like [1.7.0] that conflict, versions 'unspecified').
Roots come from tools/roots.txt ("scope g:a:v" per line). POMs are fetched with mvn itself
(one `mvn dependency:resolve` per BFS wave on a throwaway pom). Output: a <dependencies> block
(tools/locked-deps.xml) to paste/include in pom.xml; every entry gets a *:* exclusion so Maven
resolves exactly this list."""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from functools import cmp_to_key

M2 = os.path.expanduser('~/.m2/repository')
HERE = os.path.dirname(os.path.abspath(__file__))
NS = '{http://maven.apache.org/POM/4.0.0}'

def pom_path(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')

def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs: return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                   f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in gavs)
    d = tempfile.mkdtemp()
    open(os.path.join(d, 'pom.xml'), 'w').write(
        f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
        f'<artifactId>x</artifactId><version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve', '-Dsilent=true',
                        '-DfailOnMissing=false'], capture_output=True, text=True)
    for g, a, v in gavs:
        if not os.path.exists(pom_path(g, a, v)):
            print(f'WARN: no pom for {g}:{a}:{v}', file=sys.stderr)

def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            # pre-release qualifiers sort below release
            q = {'alpha': -3, 'beta': -2, 'rc': -1}.get(re.sub(r'\d+', '', p).lower(), 0)
            n = int(re.sub(r'\D', '', p) or 0)
            out.append((1 if q < 0 else 3, q, n) if q else (3, 0, p))
    return out

def cmpv(a, b):
    ka, kb = vkey(a), vkey(b)
    for x, y in zip(ka, kb):
        if x != y:
            try: return -1 if x < y else 1
            except TypeError: return -1 if str(x) < str(y) else 1
    if len(ka) == len(kb): return 0
    longer = ka if len(ka) > len(kb) else kb
    sign = 1 if longer is ka else -1
    return sign if longer[min(len(ka), len(kb))][0] != 1 else -sign

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

CONSTRAINTS = {}

def interp(val, props):
    for _ in range(5):
        if not val or '${' not in val: break
        val = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), val)
    return val

def pom_context(g, a, v, depth=0):
    """properties and managed versions of a POM, with its parents and imported BOMs (effective-POM light)."""
    p = pom_path(g, a, v)
    if not os.path.exists(p): fetch([(g, a, v)])
    if not os.path.exists(p) or depth > 10: return {}, {}
    root = ET.parse(p).getroot()
    props, managed = {}, {}
    par = root.find(NS + 'parent')
    if par is not None:
        pp, pm = pom_context(text(par, 'groupId'), text(par, 'artifactId'), text(par, 'version'), depth + 1)
        props.update(pp); managed.update(pm)
        props['project.parent.version'] = text(par, 'version')
    pr = root.find(NS + 'properties')
    if pr is not None:
        for c in pr: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    props.update({'project.version': v, 'pom.version': v, 'version': v, 'project.groupId': g})
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            mg, ma, mv = interp(text(d, 'groupId'), props), text(d, 'artifactId'), interp(text(d, 'version'), props)
            if not mv: continue
            m = re.match(r'^[\[(]([^,\])]*)', mv)
            mv = m.group(1) if m else mv
            if text(d, 'scope') == 'import':
                _, bm = pom_context(mg, ma, mv, depth + 1)
                for k, bv in bm.items(): managed.setdefault(k, bv)
            else:
                managed[(mg, ma)] = mv
    return props, managed


def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p): return None, []
    root = ET.parse(p).getroot()
    packaging = text(root, 'packaging') or 'jar'
    props, managed = pom_context(g, a, v)
    own = {}
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            mv = interp(text(d, 'version'), props)
            if mv and text(d, 'scope') != 'import':
                m = re.match(r'^[\[(]([^,\])]*)', mv)
                own[(text(d, 'groupId'), text(d, 'artifactId'))] = m.group(1) if m else mv
    CONSTRAINTS[(g, a, v)] = own   # Gradle-style constraints published as dependencyManagement
    deps = []
    ds = root.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            dg, da = text(d, 'groupId'), text(d, 'artifactId')
            dv = text(d, 'version') or managed.get((dg, da))
            scope = text(d, 'scope') or 'compile'
            if scope not in ('compile', 'runtime') or text(d, 'optional') == 'true': continue
            if dv:
                dv = interp(dv, props)
                m = re.match(r'^[\[(]([^,\])]*)', dv)
                if m: dv = m.group(1)
            if not dv or dv == 'unspecified' or '$' in dv:
                print(f'WARN: {g}:{a}:{v} -> {dg}:{da} has no usable version ({dv}); relying on other paths', file=sys.stderr)
                continue
            deps.append((dg, da, dv))
    return packaging, deps

def main():
    roots = []
    for line in open(os.path.join(HERE, 'roots.txt')):
        line = line.split('#')[0].strip()
        if not line: continue
        scope, gav = line.split()
        g, a, v = gav.split(':')
        roots.append((scope, g, a, v))
    best = {}        # (g,a) -> version
    pinned = {(g, a): v for s, g, a, v in roots}   # roots are pinned (like Gradle strictly / BOM)
    cons = {}
    for _ in range(40):   # iterate until the highest-version choice is stable (Gradle-like constraints)
        best = dict(pinned)
        edges = {}
        frontier = list(best.items())
        seen = set()
        while frontier:
            fetch([(g, a, v) for (g, a), v in frontier])
            nxt = []
            for (g, a), v in frontier:
                if (g, a, v) in seen: continue
                seen.add((g, a, v))
                pk, deps = read_pom(g, a, v)
                edges[(g, a, v)] = (pk, deps)
                for dg, da, dv in deps:
                    k = (dg, da)
                    if k in pinned: continue
                    if k in cons and cmpv(cons[k], dv) > 0: dv = cons[k]
                    if k not in best or cmpv(dv, best[k]) > 0:
                        best[k] = dv
                        nxt.append((k, dv))
            frontier = nxt
        newcons = dict(cons)
        for k, v in best.items():
            for ck, cv in CONSTRAINTS.get((k[0], k[1], v), {}).items():
                if ck in best and ck not in pinned and cmpv(cv, best[ck]) > 0 and (ck not in newcons or cmpv(cv, newcons[ck]) > 0):
                    newcons[ck] = cv
        if newcons == cons: break
        print(f'constraints raised: {sorted(set(newcons.items()) - set(cons.items()))}', file=sys.stderr)
        cons = newcons
    # reachability from main roots using chosen versions
    def reach(starts):
        out, st = set(), list(starts)
        while st:
            k = st.pop()
            if k in out: continue
            out.add(k)
            pk, deps = edges.get((k[0], k[1], best[k]), ('jar', []))
            for dg, da, dv in deps: st.append((dg, da))
        return out
    main_set = reach([(g, a) for s, g, a, v in roots if s in ('compile', 'provided')])
    lines = []
    for k in sorted(best):
        g, a = k; v = best[k]
        pk, _ = edges.get((g, a, v), (None, None))
        if pk is None: pk, _ = read_pom(g, a, v)
        if pk == 'pom': continue
        # KMP root (or its pre-KMP ancestor) superseded by the Android/JVM variant: skip, like Gradle's available-at
        if (g, a + '-android') in best or (g, a + '-jvm') in best: continue
        if a.endswith('-jvm') and (g, a[:-4] + '-android') in best: continue
        typ = 'aar' if pk == 'aar' else 'jar'
        rootscope = [s for s, rg, ra, rv in roots if (rg, ra) == k]
        scope = rootscope[0] if rootscope else ('compile' if k in main_set else 'test')
        lines.append((g, a, v, typ, scope))
    block = ['    <!-- BEGIN locked deps: generated by tools/lockdeps.py from tools/roots.txt; do not edit by hand -->\n']
    if True:
        for g, a, v, typ, scope in lines:
            block.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                    + (f'<type>{typ}</type>' if typ != 'jar' else '')
                    + (f'<scope>{scope}</scope>' if scope != 'compile' else '')
                    + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n')
    block.append('    <!-- END locked deps -->')
    pom = os.path.join(HERE, '..', 'pom.xml')
    txt = open(pom).read()
    txt = re.sub(r'    <!-- BEGIN locked deps.*?<!-- END locked deps -->', lambda m: ''.join(block), txt, flags=re.S)
    open(pom, 'w').write(txt)
    for l in lines: print(*l, sep='\t')
    print(f'{len(lines)} artifacts, {sum(1 for l in lines if l[3]=="aar")} AARs', file=sys.stderr)

main()
