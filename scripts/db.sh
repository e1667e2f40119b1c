#!/usr/bin/env bash
# Brings up the board's database: installs MariaDB from Debian's packages when missing, starts it
# when it is not running, and creates the database and user that WelriNix/Config/DB.properties names.
set -euo pipefail
props="$(dirname "$0")/../src/main/webapp/WelriNix/Config/DB.properties"
prop() { sed -n "s/^$1=//p" "$props"; }
url=$(prop url); db=${url##*/}; db=${db%%\?*}
user=$(prop user); password=$(prop password)

if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\`;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL ON \`$db\`.* TO '$user'@'localhost';
GRANT ALL ON \`$db\`.* TO '$user'@'127.0.0.1';
SQL
