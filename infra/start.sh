#!/usr/bin/env bash
# Installs MariaDB, Redis and tesseract (OCR of deal-service) from Debian's packages when they are missing, starts them on localhost,
# creates the spider database and its user, and loads infra/schema.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

need=()
command -v mariadbd >/dev/null 2>&1 || need+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || need+=(redis-server)
[ -f /usr/share/tesseract-ocr/5/tessdata/eng.traineddata ] || need+=(tesseract-ocr tesseract-ocr-eng)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no
fi

if ! mysqladmin -uroot ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for _ in $(seq 1 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
for _ in $(seq 1 30); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done

mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS spider DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'spider'@'localhost' IDENTIFIED BY 'spider';
CREATE USER IF NOT EXISTS 'spider'@'127.0.0.1' IDENTIFIED BY 'spider';
GRANT ALL PRIVILEGES ON spider.* TO 'spider'@'localhost';
GRANT ALL PRIVILEGES ON spider.* TO 'spider'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
mysql -uroot spider < "$here/schema.sql"
echo "MariaDB and Redis are up on localhost; database spider loaded"
