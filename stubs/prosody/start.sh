#!/bin/bash
# Starts the stand-in of the app's XMPP server: Debian's prosody with prosody.cfg.lua beside this script on
# 127.0.0.1:5222, every seed user of stubs/seed.json registered as LONG_NO@localhost with the MD5 hex of its password
# (what the app signs in with). Safe to run again: users are registered anew and a running server is kept.
# PROSODY_DIR (default /tmp/dovebox-prosody) holds its data, pid and log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cfg=$here/prosody.cfg.lua
export PROSODY_DIR=${PROSODY_DIR:-/tmp/dovebox-prosody}
mkdir -p "$PROSODY_DIR"

up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

python3 - "$here/../seed.json" <<'PY' | while read -r no pw; do
import hashlib, json, sys
for u in json.load(open(sys.argv[1], encoding="utf-8"))["users"]:
	print(u["long_no"], hashlib.md5(u["password"].encode()).hexdigest())
PY
	prosodyctl --config "$cfg" register "$no" localhost "$pw" < /dev/null
done > "$PROSODY_DIR/prosodyctl.log" 2>&1

if ! up; then
	setsid nohup prosody --config "$cfg" >> "$PROSODY_DIR/console.log" 2>&1 < /dev/null &
	for i in $(seq 100); do
		up && break
		sleep 0.2
	done
	up || { echo "prosody did not start: see $PROSODY_DIR/console.log" >&2; exit 1; }
fi
echo "prosody listens on 127.0.0.1:5222 ($PROSODY_DIR)"
