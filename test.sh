#!/bin/bash
# Installs what is missing, starts the backend (PostgreSQL + parse-server), builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")"
missing=""
for p in aapt android-framework-res; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  apt-get -o DPkg::Lock::Timeout=600 -y install $missing || { apt-get update && apt-get -y install $missing; }
fi
server/start.sh
mvn -B -ntp test
