#!/usr/bin/env bash
# The start: serves the more-apps stand-in on loopback, then runs the app in Robolectric, its host.
# AppStart launches MainActivity as the system would, follows it to Home and saves target/home.png.
set -eu
cd "$(dirname "$0")/.."
python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/moreapps >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=AppStart -Dapp.start=true
echo "Home screen saved: target/home.png"
