#!/usr/bin/env bash
# Installs (Debian's mariadb-server) and starts a MariaDB server for the XDS services and tests on
# 127.0.0.1:3306 with lower-case table names, its data under ${XDS_DB_DIR:-/tmp/xds-mariadb}, then
# creates the user xds/xds and the databases xdsreg (registry) and xdsrep (repository) with their
# schemas. Safe to run again: a running server and existing tables are left as they are.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=${XDS_DB_DIR:-/tmp/xds-mariadb}
SOCK=$DIR/mysqld.sock

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
PATH=$PATH:/usr/sbin

if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$DIR/data/mysql" ]; then
    mkdir -p "$DIR/data"
    mariadb-install-db --user=root --datadir="$DIR/data" --auth-root-authentication-method=socket >/dev/null
  fi
  mariadbd --user=root --datadir="$DIR/data" --socket="$SOCK" --pid-file="$DIR/mysqld.pid" \
    --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 \
    --character-set-server=utf8mb4 --log-error="$DIR/error.log" >/dev/null 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
fi

sql() { mariadb --socket="$SOCK" -uroot "$@"; }
sql -e "CREATE USER IF NOT EXISTS 'xds'@'127.0.0.1' IDENTIFIED BY 'xds';
CREATE USER IF NOT EXISTS 'xds'@'localhost' IDENTIFIED BY 'xds';
GRANT ALL ON \`xds%\`.* TO 'xds'@'127.0.0.1';
GRANT ALL ON \`xds%\`.* TO 'xds'@'localhost';
CREATE DATABASE IF NOT EXISTS xdsreg; CREATE DATABASE IF NOT EXISTS xdsrep;"
for f in 008_lanbelor/src/main/resources/sql/*.sql; do
  [ -e "$f" ] && sql xdsreg < "$f"
done
for f in 010_lanbelor/src/main/resources/sql/*.sql; do
  [ -e "$f" ] && sql xdsrep < "$f"
done
echo "MariaDB is running on 127.0.0.1:3306 (user xds, password xds; databases xdsreg, xdsrep)"
