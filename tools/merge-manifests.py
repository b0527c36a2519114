#!/usr/bin/env python3
"""Minimal manifest merger (what AGP's merger does, reduced to what Robolectric and aapt need):
app manifest + every library AndroidManifest.xml -> one manifest.
- <application> children (activity, activity-alias, service, receiver, provider, meta-data, uses-library)
  are keyed by android:name (relative names resolved against the library package); a component
  declared twice gets the union of its children (e.g. Firebase's ComponentDiscoveryService meta-data).
- uses-permission / uses-feature / queries are unioned; ${applicationId} is replaced; tools:node="remove"
  in the app manifest removes the component; other tools:* attributes are dropped.
usage: merge-manifests.py APP_MANIFEST OUT LIB_MANIFEST..."""
import sys, xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', TOOLS[1:-1])

def load(path, app_pkg):
    txt = open(path, encoding='utf-8').read().replace('${applicationId}', app_pkg)
    return ET.fromstring(txt)

def full_name(name, pkg):
    if name and name.startswith('.'): return pkg + name
    if name and '.' not in name: return pkg + '.' + name
    return name

def strip_tools(e):
    for k in [k for k in e.attrib if k.startswith(TOOLS)]: del e.attrib[k]
    for c in e: strip_tools(c)

def key(e):
    n = e.get(A + 'name')
    return (e.tag, n) if n else None

app_path, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
app = ET.parse(app_path).getroot()
pkg = app.get('package')
app = load(app_path, pkg)
application = app.find('application')
if application is None: application = ET.SubElement(app, 'application')
removed = set()
index = {}
for c in list(application):
    if c.get(A + 'name'): c.set(A + 'name', full_name(c.get(A + 'name'), pkg))
    if c.get(TOOLS + 'node') == 'remove':
        removed.add(key(c)); application.remove(c); continue
    if key(c): index[key(c)] = c
top = {(c.tag, c.get(A + 'name')) for c in app if c.tag in ('uses-permission', 'uses-feature')}
added = 0
for lp in libs:
    lib = load(lp, pkg)
    lpkg = lib.get('package')
    for c in lib:
        if c.tag in ('uses-permission', 'uses-feature', 'permission') and (c.tag, c.get(A + 'name')) not in top:
            top.add((c.tag, c.get(A + 'name'))); strip_tools(c); app.insert(0, c)
        elif c.tag == 'queries':
            strip_tools(c); app.append(c)
    la = lib.find('application')
    if la is None: continue
    for c in la:
        if c.get(A + 'name'): c.set(A + 'name', full_name(c.get(A + 'name'), lpkg))
        k = key(c)
        if k in removed or c.get(TOOLS + 'node') == 'remove': continue
        strip_tools(c)
        if k and k in index:
            have = {key(x) for x in index[k]}
            for cc in c:
                if key(cc) is None or key(cc) not in have: index[k].append(cc)
        else:
            application.append(c); added += 1
            if k: index[k] = c
strip_tools(app)
ET.ElementTree(app).write(out, encoding='utf-8', xml_declaration=True)
print(f'merge-manifests: {len(libs)} library manifests, {added} components added')
