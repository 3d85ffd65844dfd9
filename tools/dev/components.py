#!/usr/bin/env python3
"""Dev-only: list the app's compiled Android components (Activity/Service/Receiver/Provider
subclasses, non-abstract, public) from a classes dir. usage: components.py CLASSES_DIR [SRC_CLASSES_LIST]"""
import os, struct, sys, zipfile

CLASSES = sys.argv[1]
LIBCP = open('/work/dev/libcp.txt').read().strip().split(':')
jars = [zipfile.ZipFile(j) for j in LIBCP if j.endswith('.jar') and os.path.exists(j)]
dirs = [d for d in LIBCP if os.path.isdir(d)] + [CLASSES]

def read(name):
    rel = name + '.class'
    for d in [CLASSES] + dirs:
        p = os.path.join(d, rel)
        if os.path.exists(p):
            return open(p, 'rb').read()
    for z in jars:
        try:
            return z.read(rel)
        except KeyError:
            pass
    return None

def parse(data):
    n = struct.unpack('>H', data[8:10])[0]
    i, idx, cp = 10, 1, {}
    while idx < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i+1:i+3])[0]
            cp[idx] = ('utf', data[i+3:i+3+ln].decode('utf-8', 'replace')); i += 3 + ln
        elif tag == 7:
            cp[idx] = ('class', struct.unpack('>H', data[i+1:i+3])[0]); i += 3
        elif tag in (8, 16, 19, 20):
            i += 3
        elif tag == 15:
            i += 4
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            i += 5
        elif tag in (5, 6):
            i += 9; idx += 1
        else:
            raise ValueError(tag)
        idx += 1
    flags, this, sup = struct.unpack('>HHH', data[i:i+6])
    name = lambda k: cp[cp[k][1]][1] if k else None
    return flags, name(this), name(sup)

cache = {}
def chain(name):
    out = []
    while name and name not in ('java/lang/Object',):
        if name in cache:
            out.append(name); name = cache[name]; continue
        d = read(name)
        if d is None:
            out.append(name); break
        _, _, sup = parse(d)
        cache[name] = sup
        out.append(name)
        name = sup
    return out

KINDS = {'android/app/Activity': 'activity', 'android/app/Service': 'service',
         'android/content/BroadcastReceiver': 'receiver', 'android/content/ContentProvider': 'provider'}
res = []
for d, _, fs in os.walk(CLASSES):
    for f in fs:
        if not f.endswith('.class') or '$' in f:
            continue
        data = open(os.path.join(d, f), 'rb').read()
        flags, this, sup = parse(data)
        if not (flags & 0x0001) or (flags & 0x0400) or (flags & 0x0200):
            continue
        if this.startswith(('android/', 'androidx/', 'com/google/', 'kotlin')):
            continue
        for c in chain(this)[1:]:
            if c in KINDS:
                res.append((KINDS[c], this.replace('/', '.')))
                break
for k, n in sorted(res):
    print(k, n)
