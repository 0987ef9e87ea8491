#!/usr/bin/env bash
# The start: brings up the stand-ins in stubs/, runs the app in its host (Robolectric) through
# src/example's StartExample, and stops the stand-ins. The pictures land in target/start/.
set -e
cd "$(dirname "$0")"
python3 stubs/stand_ins.py &
trap 'kill $!' EXIT
sleep 1
mvn -B -q -Pstart test
