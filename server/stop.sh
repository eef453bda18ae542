#!/usr/bin/env bash
# Stop the Dratelio backend: parse-server, then the PostgreSQL cluster.
set -uo pipefail
cd "$(dirname "$0")"
DIR="$(pwd)"
PG_BIN=/usr/lib/postgresql/15/bin
# The cluster lives where the postgres user can always reach it, one per checkout.
PGDATA="/var/lib/postgresql/dratelio-$(echo "$DIR" | md5sum | cut -c1-8)"
PIDFILE="$DIR/.logs/parse-server.pid"

if [ -f "$PIDFILE" ]; then
  pid="$(cat "$PIDFILE")"
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "parse-server stopped"
  fi
  rm -f "$PIDFILE"
fi

if [ -f "$PGDATA/PG_VERSION" ]; then
  if [ "$(id -u)" = 0 ]; then as_pg=(runuser -u postgres --); else as_pg=(); fi
  if "${as_pg[@]}" "$PG_BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    "${as_pg[@]}" "$PG_BIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null && echo "postgres stopped"
  fi
fi
