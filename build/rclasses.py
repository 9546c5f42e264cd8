# Build step: writes R.java for the app (all symbols aapt linked) and for each AAR package
# (just the names in that AAR's own R.txt, with the ids aapt gave them).
import os, re, sys

def read(path):
    table = {}
    for line in open(path):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        table.setdefault(typ, {})[name] = (kind, value)
    return table

def write(out, package, names, merged):
    lines = ['package %s;' % package, '', 'public final class R {']
    for typ in sorted(names):
        lines.append('  public static final class %s {' % typ)
        for name in sorted(names[typ]):
            if name in merged.get(typ, {}):
                kind, value = merged[typ][name]
                lines.append('    public static final %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w').write('\n'.join(lines) + '\n')

merged = read(sys.argv[1])
out, app = sys.argv[2], sys.argv[3]
write(out, app, merged, merged)
for aar in sys.argv[4:]:
    rtxt, manifest = os.path.join(aar, 'R.txt'), os.path.join(aar, 'AndroidManifest.xml')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) and os.path.exists(manifest):
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        if package != app:
            write(out, package, read(rtxt), merged)
