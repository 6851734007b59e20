#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AAR dependencies that maven-dependency-plugin copied into target/aars and target/test-aars:
their classes go to target/classes (or target/test-classes), their res/ to aapt. Debian's aapt then makes
one set of R classes for the manifest package and every package named in argv[2], and the resource
package target/resources.ap_ that Robolectric reads through test_config.properties.
Usage: prepare.py <manifest package> <pkg:pkg:...>
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


# Some AARs on Maven Central (refresh-layout-kernel) still name the old support library, which Android
# builds swap for AndroidX ("Jetifier"). The same swap here, on the class files' constant pools.
SUPPORT_TO_ANDROIDX = [
    (b'android/support/annotation/', b'androidx/annotation/'),
    (b'android/support/v4/view/ViewPager', b'androidx/viewpager/widget/ViewPager'),
    (b'android/support/v4/view/', b'androidx/core/view/'),
    (b'android/support/v4/content/', b'androidx/core/content/'),
    (b'android/support/v4/widget/NestedScrollView', b'androidx/core/widget/NestedScrollView'),
    (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
    (b'android/support/design/widget/CoordinatorLayout', b'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    (b'android/support/design/widget/AppBarLayout', b'com/google/android/material/appbar/AppBarLayout'),
]


def jetify(data):
    """Rewrites the UTF-8 entries of a class file's constant pool; the rest is copied unchanged."""
    if b'android/support/' not in data:
        return data
    out, pos = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], 'big')
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], 'big')
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_TO_ANDROIDX:
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, 'big') + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5,
                    19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                index += 1
        index += 1
    return bytes(out + data[pos:])


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith('.class'):
                path = os.path.join(dest, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(jetify(jar.read(name)))
            # META-INF/*.kotlin_module tells kotlinc where a library's top-level functions are (viewModelScope).
            elif not name.endswith('/') and (not name.startswith('META-INF/') or name.endswith('.kotlin_module')):
                jar.extract(name, dest)


def unpack_aars(folder, classes):
    res_dirs, packages = [], []
    if not os.path.isdir(folder):
        return res_dirs, packages
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith('.aar'):
            continue
        out = os.path.join(TARGET, 'aar', aar[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                unpack_jar(jar, classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            for dirpath, _, names in os.walk(res):
                for name in names:
                    if name.endswith('.xml') and os.path.basename(dirpath).startswith('values'):
                        path = os.path.join(dirpath, name)
                        text = open(path, encoding='utf-8').read()
                        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        if fixed != text:
                            open(path, 'w', encoding='utf-8').write(fixed)
            res_dirs.append(res)
            manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return res_dirs, packages


def main():
    manifest_package, own_packages = sys.argv[1], sys.argv[2].split(':')
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    res_dirs, packages = unpack_aars(os.path.join(TARGET, 'aars'), classes)
    unpack_aars(os.path.join(TARGET, 'test-aars'), test_classes)
    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-S', os.path.join(ROOT, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(TARGET, 'resources.ap_'),
            '--extra-packages', ':'.join(p for p in packages + own_packages if p != manifest_package)]
    subprocess.run(cmd, check=True)
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_custom_package=%s\n' % manifest_package)


if __name__ == '__main__':
    main()
