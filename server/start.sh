#!/usr/bin/env bash
# Start the Dratelio backend: own PostgreSQL cluster + parse-server. Idempotent.
set -euo pipefail
cd "$(dirname "$0")"
DIR="$(pwd)"

PG_PORT=5433 # keep in sync with index.js
PG_BIN=/usr/lib/postgresql/15/bin
# The cluster lives where the postgres user can always reach it, one per checkout.
PGDATA="/var/lib/postgresql/dratelio-$(echo "$DIR" | md5sum | cut -c1-8)"
LOGS="$DIR/.logs"
HEALTH=http://127.0.0.1:1337/parse/health
PG_USER=postgres # OS user that runs postgres (we may be root)

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u "$PG_USER" -- "$@"; else "$@"; fi; }
psql_() { PGOPTIONS="-c client_min_messages=warning" "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }

# 1. apt packages
PKGS="postgresql-15 postgresql-15-postgis-3 curl"
missing=""
for p in $PKGS; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  echo "installing:$missing"
  APT="apt-get -o DPkg::Lock::Timeout=600 -y"
  $APT install $missing || { $APT update && $APT install $missing; }
fi

# 2. node modules
[ -d node_modules ] || npm ci --no-audit --no-fund

mkdir -p "$LOGS"

# 3. database cluster
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  echo "initializing cluster in $PGDATA"
  mkdir -p "$PGDATA"
  [ "$(id -u)" = 0 ] && chown "$PG_USER": "$PGDATA"
  chmod 700 "$PGDATA"
  as_pg test -w "$PGDATA" || { echo "user $PG_USER cannot reach $PGDATA (check parent folder permissions)" >&2; exit 1; }
  as_pg "$PG_BIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >"$LOGS/initdb.log"
  cat >>"$PGDATA/postgresql.conf" <<CONF
port = $PG_PORT
listen_addresses = '127.0.0.1'
unix_socket_directories = '$PGDATA'
CONF
fi

# 4. postgres
if ! as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  touch "$LOGS/postgres.log"
  [ "$(id -u)" = 0 ] && chown "$PG_USER": "$LOGS/postgres.log"
  as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" -l "$LOGS/postgres.log" -w -t 60 start >/dev/null \
    || { tail -n 30 "$LOGS/postgres.log" >&2; exit 1; }
fi

# 5. database + postgis
if [ -z "$(psql_ -d postgres -c "SELECT 1 FROM pg_database WHERE datname = 'dratelio'")" ]; then
  psql_ -d postgres -c "CREATE DATABASE dratelio"
fi
psql_ -d dratelio -c "CREATE EXTENSION IF NOT EXISTS postgis"

# 6. parse-server
healthy() { curl -fsS -m 2 "$HEALTH" 2>/dev/null | grep -q '"status":"ok"'; }
if ! healthy; then
  echo "starting parse-server (log: $LOGS/parse-server.log)"
  nohup node index.js >"$LOGS/parse-server.log" 2>&1 &
  echo $! >"$LOGS/parse-server.pid"
  for _ in $(seq 60); do
    healthy && break
    if ! kill -0 "$(cat "$LOGS/parse-server.pid")" 2>/dev/null; then break; fi
    sleep 1
  done
  if ! healthy; then
    echo "parse-server did not become healthy; log tail:" >&2
    tail -n 40 "$LOGS/parse-server.log" >&2
    exit 1
  fi
fi
echo "backend up: http://127.0.0.1:1337/parse (postgres on 127.0.0.1:$PG_PORT)"
