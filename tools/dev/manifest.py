#!/usr/bin/env python3
"""Dev-only: write src/main/AndroidManifest.xml from the component list (components.py output on stdin)."""
import sys

APP = 'com.dalronia.carrytreasure.app.SophixStubApplication'
LAUNCHER = 'com.dalronia.carrytreasure.activity.GuidePageActivity'
comps = [l.split() for l in sys.stdin if l.strip()]
names = {n for _, n in comps}
app_line = f'        android:name="{APP}"\n' if '--app' in sys.argv else ''
out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<manifest xmlns:android="http://schemas.android.com/apk/res/android"',
       '    package="com.dalronia.saleshelper">',
       '    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="29" />',
       '    <uses-permission android:name="android.permission.INTERNET" />',
       '    <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />',
       '    <uses-permission android:name="android.permission.CAMERA" />',
       '    <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />',
       '    <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />',
       '    <uses-permission android:name="android.permission.MANAGE_EXTERNAL_STORAGE" />',
       '    <uses-permission android:name="android.permission.RECORD_AUDIO" />',
       '    <uses-permission android:name="android.permission.READ_CONTACTS" />',
       '    <uses-permission android:name="android.permission.CALL_PHONE" />',
       '    <uses-permission android:name="android.permission.BLUETOOTH_CONNECT" />',
       '    <application',
       app_line + '        android:allowBackup="false"',
       '        android:label="@string/app_name"',
       '        android:theme="@style/AppTheme"',
       '        android:usesCleartextTraffic="true">']
out.append(f'        <activity android:name="{LAUNCHER}" android:exported="true">')
out.append('            <intent-filter>')
out.append('                <action android:name="android.intent.action.MAIN" />')
out.append('                <category android:name="android.intent.category.LAUNCHER" />')
out.append('            </intent-filter>')
out.append('        </activity>')
for kind, n in comps:
    if n == LAUNCHER:
        continue
    if kind == 'provider':
        continue
    exported = ' android:exported="true"' if n.startswith('com.dalronia.saleshelper.wxapi.') else ''
    out.append(f'        <{kind} android:name="{n}"{exported} />')
out.append('        <provider android:name="androidx.core.content.FileProvider" android:authorities="com.dalronia.saleshelper.FileProvider"')
out.append('            android:exported="false" android:grantUriPermissions="true">')
out.append('            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/file_paths" />')
out.append('        </provider>')
out.append('    </application>')
out.append('</manifest>')
print('\n'.join(out))
