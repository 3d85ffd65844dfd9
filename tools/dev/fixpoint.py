#!/usr/bin/env python3
"""Dev-only: compute build/excluded-sources.txt as the fixed point "exclude every first-commit file
that fails to compile, plus the files that depend on it".
usage: fixpoint.py [--start current|empty] [--max-rounds N]
Runs kotlinc and javac directly (same arguments as the pom) on target/staged-src.
"""
import os, re, subprocess, sys, shutil, glob, time

ROOT = '/work/main'
SRC = ROOT + '/src/main/java'
LIST = ROOT + '/build/excluded-sources.txt'
STAGE = ROOT + '/target/fp-src'
OUT = ROOT + '/target/fp-classes'
LIBCP = open('/work/dev/libcp.txt').read().strip()
KJVM = open('/work/dev/kjvm.txt').read().strip()
KAE = '/root/.m2/repository/org/jetbrains/kotlin/kotlin-android-extensions/1.7.22/kotlin-android-extensions-1.7.22.jar'

def log(*a):
    print(time.strftime('%H:%M:%S'), *a, flush=True)

def tracked(prefix):
    r = subprocess.run(['git', '-C', ROOT, 'ls-files', prefix], capture_output=True, text=True)
    return [l for l in r.stdout.splitlines() if l]

FIRST = set(subprocess.run(['git', '-C', ROOT, 'ls-tree', '-r', '--name-only', subprocess.run(['git', '-C', ROOT, 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[0], 'src/main/java'], capture_output=True, text=True).stdout.split())

def all_files():
    out = []
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith('.kt') or f.endswith('.java'):
                out.append(os.path.relpath(os.path.join(d, f), SRC))
    return sorted(out)

def stub_files():
    out = {}
    for lib in sorted(glob.glob(ROOT + '/stubs/*/')):
        if os.path.basename(lib.rstrip('/')) == 'server':
            continue
        for d, _, fs in os.walk(lib):
            for f in fs:
                if f.endswith('.kt') or f.endswith('.java'):
                    full = os.path.join(d, f)
                    out[os.path.relpath(full, lib)] = os.path.relpath(full, ROOT)
    return out

HELD = set()
ROUND = [0]

RES = '/work/dev/fp-res'
def snapshot_res():
    shutil.rmtree(RES, ignore_errors=True)
    for l in tracked('src/main/res'):
        dst = RES + '/' + l[len('src/main/res/'):]
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy(ROOT + '/' + l, dst)

def read_list():
    ex = []
    if os.path.exists(LIST):
        for l in open(LIST):
            l = l.split('#')[0].strip()
            if l:
                ex.append(l)
    return ex

HEADER = """# First-commit files (relative to src/main/java) that are not in the build yet; both compilers
# honour this list (tools/stage-sources.sh stages src/main/java minus these paths, plus stubs/).
# It only shrinks. One path a line; a directory excludes its subtree; '#' starts a comment.
"""

def write_list(ex, keep_comments):
    with open(LIST, 'w') as f:
        f.write(HEADER)
        for c in keep_comments:
            f.write(c)
        for e in sorted(set(ex)):
            f.write(e + '\n')

def excluded(rel, exset):
    p = rel
    while True:
        if p in exset:
            return True
        if '/' not in p:
            return False
        p = p.rsplit('/', 1)[0]

def stage(exset):
    global ORIGIN
    shutil.rmtree(STAGE, ignore_errors=True)
    os.makedirs(STAGE)
    staged = []
    ORIGIN = {}
    for rel in all_files():
        if excluded(rel, exset) or ('src/main/java/' + rel) in HELD:
            continue
        ORIGIN[rel] = 'src/main/java/' + rel
        dst = os.path.join(STAGE, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy(os.path.join(SRC, rel), dst)
        staged.append(rel)
    # stubs
    for rel, origin in stub_files().items():
        if origin in HELD:
            continue
        ORIGIN[rel] = origin
        dst = os.path.join(STAGE, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy(ROOT + '/' + origin, dst)
    # generated R classes from the last gen-r run
    for r in glob.glob(ROOT + '/target/staged-src/**/R.java', recursive=True):
        rel = os.path.relpath(r, ROOT + '/target/staged-src')
        if os.path.exists(os.path.join(SRC, rel)):
            continue
        dst = os.path.join(STAGE, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy(r, dst)
    return staged

ERR_KT = re.compile(r'^(?:e: )?(' + re.escape(STAGE) + r'/[^:]+\.(?:kt|java)):(?:\s*\(\d+, \d+\))?.*?(?:error|e:)?', re.M)

def kotlinc():
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT)
    cmd = ['java', '-Xmx10g', '-cp', KJVM, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-d', OUT,
           '-classpath', LIBCP, '-module-name', 'saleshelper', '-jvm-target', '17', '-no-stdlib', '-no-reflect',
           '-Xskip-metadata-version-check', '-Xnullability-annotations=@android.annotation:warn', '-nowarn', '-Xplugin=' + KAE,
           '-P', 'plugin:org.jetbrains.kotlin.android:package=com.dalronia.saleshelper',
           '-P', 'plugin:org.jetbrains.kotlin.android:variant=main;' + ROOT + '/src/main/res',
           '-P', 'plugin:org.jetbrains.kotlin.android:features=views', STAGE]
    r = subprocess.run(cmd, capture_output=True, text=True)
    txt = r.stdout + r.stderr
    open('/work/dev/last-kotlinc.log', 'w').write(txt)
    open('/work/dev/kotlinc-round-%d.log' % ROUND[0], 'w').write(txt)
    bad = set()
    for m in re.finditer(r'^(?:e: )?(\S+?\.(?:kt|java)):\d+:\d+: error', txt, re.M):
        bad.add(os.path.relpath(os.path.abspath(m.group(1)), STAGE))
    if r.returncode != 0 and not bad:
        log('kotlinc failed without file errors:\n' + txt[-3000:])
        sys.exit(1)
    return bad

def javac():
    javas = []
    for d, _, fs in os.walk(STAGE):
        for f in fs:
            if f.endswith('.java'):
                javas.append(os.path.join(d, f))
    open('/tmp/fp-javas.txt', 'w').write('\n'.join(javas))
    cmd = ['javac', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '17',
           '-J-Xmx6g', '-d', OUT, '-cp', OUT + ':' + LIBCP, '@/tmp/fp-javas.txt']
    r = subprocess.run(cmd, capture_output=True, text=True)
    txt = r.stdout + r.stderr
    open('/work/dev/last-javac.log', 'w').write(txt)
    open('/work/dev/javac-round-%d.log' % ROUND[0], 'w').write(txt)
    bad = set()
    for m in re.finditer(r'^(' + re.escape(STAGE) + r'/\S+?\.java):\d+: error', txt, re.M):
        bad.add(os.path.relpath(m.group(1), STAGE))
    if r.returncode != 0 and not bad:
        log('javac failed without file errors:\n' + txt[-3000:])
        sys.exit(1)
    return bad

DECL = re.compile(r'^(?:(?:public|private|internal|protected|abstract|final|open|data|sealed|enum|inner|annotation|static)\s+)*(?:class|interface|object|enum class|@interface)\s+(\w+)', re.M)
PKG = re.compile(r'^\s*package\s+([\w.]+)', re.M)

def index(files):
    info = {}
    for rel in files:
        try:
            t = open(os.path.join(SRC, rel), encoding='utf-8', errors='replace').read()
        except OSError:
            continue
        m = PKG.search(t)
        pkg = m.group(1) if m else ''
        names = set(DECL.findall(t))
        info[rel] = (pkg, names, t)
    return info

def dependents(bad, files, info):
    """files (not bad) that use a class declared in a bad file: same package by simple name, or import."""
    out = set()
    decl = []
    for b in bad:
        if b in info:
            pkg, names, _ = info[b]
            for n in names:
                decl.append((pkg, n))
    if not decl:
        return out
    by_name = {}
    for pkg, n in decl:
        by_name.setdefault(n, set()).add(pkg)
    word = re.compile(r'\b(' + '|'.join(re.escape(n) for n in by_name) + r')\b')
    for rel in files:
        if rel in bad or rel not in info:
            continue
        pkg, _, t = info[rel]
        for m in set(word.findall(t)):
            for p in by_name[m]:
                if p == pkg or re.search(r'import\s+' + re.escape(p) + r'\.(' + m + r'\b|\*)', t):
                    out.add(rel)
                    break
    return out

def main():
    start = 'current'
    maxr = 30
    args = sys.argv[1:]
    if '--start' in args:
        start = args[args.index('--start') + 1]
    if '--max-rounds' in args:
        maxr = int(args[args.index('--max-rounds') + 1])
    files = all_files()
    info = index(files)
    comments = []
    ex = set(read_list()) if start == 'current' else set()
    for rnd in range(maxr):
        ROUND[0] = rnd
        staged = stage(ex)
        log(f'round {rnd}: {len(staged)} of {len(files)} staged, {len(ex)} excluded; kotlinc...')
        bad = kotlinc()
        kind = 'kotlinc'
        if not bad:
            log('kotlinc ok; javac...')
            bad = javac()
            kind = 'javac'
            if '--until-javac' in args and bad:
                log('stopping at the first javac failure'); return 3
        if not bad:
            log(f'GREEN: {len(staged)} staged, {len(ex)} excluded')
            write_list(ex, comments)
            open('/work/dev/held.txt', 'w').write('\n'.join(sorted(HELD)) + '\n')
            return 0
        new_bad = [ORIGIN.get(b, b) for b in bad if ORIGIN.get(b, b) not in FIRST]
        if any(n.endswith('R.java') or n not in ORIGIN.values() for n in new_bad):
            log('errors outside project files:', [n for n in new_bad if n not in ORIGIN.values()][:10])
        HELD.update(n for n in new_bad if n in ORIGIN.values())
        bad = set(b for b in bad if ORIGIN.get(b, b) in FIRST)
        dep = dependents(bad | set(os.path.relpath(ROOT + '/' + h, SRC) for h in new_bad if h.startswith('src/')), [f for f in files if not excluded(f, ex)], info)
        newdep = set(d for d in dep if 'src/main/java/' + d not in FIRST)
        HELD.update('src/main/java/' + d for d in newdep)
        dep = dep - newdep
        log(f'held back (new files): {len(HELD)}')
        log(f'{kind}: {len(bad)} failing files, {len(dep)} dependents')
        ex |= bad | dep
        write_list(ex, comments)
    return 1

if __name__ == '__main__':
    sys.exit(main())
