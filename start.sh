#!/bin/bash
# Starts the app: the backend if needed, then the screen in Robolectric for the given account.
#   ./start.sh USER [PASSWORD] [ACTIVITY] [KEY=VALUE ...]
# Prints the screen's visible texts and writes its picture to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
server/start.sh >/dev/null
user=${1:-}; password=${2:-secret}; activity=${3:-}
extras=$(IFS=,; echo "${*:4}")
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Drun.user="$user" -Drun.password="$password" -Drun.activity="$activity" -Drun.extras="$extras" \
  -Drun.png="$PWD/target/screen.png" || status=$?
cat target/surefire-reports/com.dratelio.android.AppRunner-output.txt 2>/dev/null | grep -v '^\[Robolectric\]' || true
exit ${status:-0}
