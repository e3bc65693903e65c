#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on a class
folder, and runs Debian's aapt over the app's and the AARs' resources, which writes R for the app
and for every library package that has resources, and the resource package Robolectric loads."""
import os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, 'target')
aar_dir, classes = os.path.join(target, 'aar'), os.path.join(target, 'aar-classes')
shutil.rmtree(aar_dir, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(os.path.join(target, 'tmp'), exist_ok=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(os.path.join(target, 'aars'))):
    out = os.path.join(aar_dir, name[:-4])
    zipfile.ZipFile(os.path.join(target, 'aars', name)).extractall(out)
    for root, _, files in os.walk(out):
        for jar in files:
            if jar.endswith('.jar'):
                with zipfile.ZipFile(os.path.join(root, jar)) as z:
                    z.extractall(classes, [n for n in z.namelist() if n.endswith('.class')])
    if os.path.isdir(os.path.join(out, 'res')):
        res_dirs += ['-S', os.path.join(out, 'res')]
    r_txt = os.path.join(out, 'R.txt')
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
                '-S', os.path.join(base, 'src', 'main', 'res')] + res_dirs +
               ['-I', '/usr/share/android-framework-res/framework-res.apk',
                '--extra-packages', ':'.join(packages), '-J', r_dir, '-F', apk], check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.cyravo.company\n'
            % (apk, manifest))
