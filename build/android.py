#!/usr/bin/env python3
"""Android part of the Maven build (no Android SDK here).

Unpacks every AAR that maven-dependency-plugin copied into target/aars: its classes go to
target/classes (target/test-classes for the test-only ones), its res to target/aar-res after the
rewrites Debian's aapt (v1) needs. Then one aapt run makes R (final ids, one R class per library
package) and the resource apk that Robolectric reads, and test_config.properties points Robolectric
at them.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TEST_ONLY = ('monitor-', 'espresso-')
APP_PACKAGE = 'com.recode.mybenefitplace'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return '<attr name="%s"/>' % a.group(1)
        return re.sub(r'<attr\s+[^>]*?name="(android:[^"]+)"[^>]*?/>', attr, m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dst):
    shutil.copytree(src, dst)
    for path in glob.glob(os.path.join(dst, '*', '*.xml')):
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if folder.startswith('values'):
            new = rewrite_values(text)
        elif folder.startswith('layout'):
            new = text.replace('"@id/', '"@+id/')
        else:
            continue
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def unpack(aar, classes_dir, work):
    with zipfile.ZipFile(aar) as z:
        z.extractall(work)
    jars = [os.path.join(work, 'classes.jar')] + glob.glob(os.path.join(work, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.endswith('.class') or not name.endswith('/') and not name.startswith('META-INF/'):
                        z.extract(name, classes_dir)


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    unpacked = os.path.join(TARGET, 'aar-unpacked')
    res_root = os.path.join(TARGET, 'aar-res')
    stamp = os.path.join(TARGET, 'aar-unpacked.stamp')
    names = '\n'.join(os.path.basename(a) for a in aars)
    fresh = not os.path.exists(stamp) or open(stamp).read() != names
    res_dirs, packages = [], []
    for aar in aars:
        base = os.path.basename(aar)[:-4]
        work = os.path.join(unpacked, base)
        test_only = base.startswith(TEST_ONLY)
        classes = os.path.join(TARGET, 'test-classes' if test_only else 'classes')
        if fresh or not os.path.exists(os.path.join(classes, '.aar-' + base)):
            shutil.rmtree(work, ignore_errors=True)
            os.makedirs(classes, exist_ok=True)
            unpack(aar, classes, work)
            open(os.path.join(classes, '.aar-' + base), 'w').close()
            res = os.path.join(res_root, base)
            shutil.rmtree(res, ignore_errors=True)
            if not test_only and os.path.isdir(os.path.join(work, 'res')) and os.listdir(os.path.join(work, 'res')):
                copy_res(os.path.join(work, 'res'), res)
        if test_only:
            continue
        if os.path.isdir(os.path.join(res_root, base)):
            res_dirs.append(os.path.join(res_root, base))
        with open(os.path.join(work, 'AndroidManifest.xml'), encoding='utf-8') as f:
            pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
        if pkg not in packages and pkg != APP_PACKAGE:
            packages.append(pkg)
    with open(stamp, 'w') as f:
        f.write(names)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '-S', APP_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)

    cfg = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, APP_PACKAGE))


if __name__ == '__main__':
    main()
