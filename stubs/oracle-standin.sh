#!/usr/bin/env bash
# Stand-in for the Oracle database, for this project's tests and tries only: no Oracle server runs
# here. "start SID SYS_PASSWORD" starts a fresh PostgreSQL cluster on 127.0.0.1:1521 (the port
# that Config fixes) with password authentication, superuser sys and a database named SID, and a
# placeholder process named ora_pmon_SID; both run as the OS user oracle, since PostgreSQL refuses
# root. "stop" stops what start started, by process id. Run as root.
set -euo pipefail

OS_USER=oracle
DIR=${STANDIN_DIR:-/tmp/oracle-standin}

# True while process $1 runs with $2 in its command line: a pid left in a file by a server that
# was killed may since be another process's, or a zombie's.
running() { [ -n "$1" ] && tr '\0' ' ' 2>/dev/null < "/proc/$1/cmdline" | grep -qF -- "$2"; }

stop() {
    local pmon server
    pmon=$(cat "$DIR/pmon.pid" 2>/dev/null || true)
    running "$pmon" "ora_pmon_" && kill "$pmon"
    server=$(head -1 "$DIR/data/postmaster.pid" 2>/dev/null || true)
    if running "$server" "-D $DIR/data"; then
        kill -INT "$server"
        while running "$server" "-D $DIR/data"; do sleep 0.2; done
    fi
    rm -rf "$DIR"
}

start() {
    local sid=$1 pass=$2
    if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
        apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
    fi
    local bin
    bin=$(dirname "$(ls /usr/lib/postgresql/*/bin/initdb | sort -V | tail -1)")
    id "$OS_USER" >/dev/null 2>&1 || useradd --system --no-create-home "$OS_USER"
    stop
    mkdir -p "$DIR"
    printf '%s\n' "$pass" > "$DIR/pwfile"
    chown -R "$OS_USER" "$DIR"
    runuser -u "$OS_USER" -- "$bin/initdb" -D "$DIR/data" -U sys --pwfile="$DIR/pwfile" -A scram-sha-256 >/dev/null
    runuser -u "$OS_USER" -- "$bin/pg_ctl" -D "$DIR/data" -l "$DIR/server.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p 1521 -k $DIR" start >/dev/null
    PGPASSWORD=$pass "$bin/createdb" -h 127.0.0.1 -p 1521 -U sys "$sid"
    setpriv --reuid="$OS_USER" --regid="$(id -g "$OS_USER")" --init-groups \
        bash -c "exec -a ora_pmon_$sid sleep infinity" </dev/null >/dev/null 2>&1 &
    echo $! > "$DIR/pmon.pid"
    echo "Oracle stand-in: database $sid on 127.0.0.1:1521, sys password set, ora_pmon_$sid running as $OS_USER"
}

case "${1:-}" in
    start) [ $# -eq 3 ] || { echo "usage: $0 start SID SYS_PASSWORD" >&2; exit 2; }; start "$2" "$3" ;;
    stop) stop ;;
    *) echo "usage: $0 start SID SYS_PASSWORD | stop" >&2; exit 2 ;;
esac
