#!/bin/sh
# Creates the virtual environment the Python tools run in. They use the standard library only, so
# nothing is downloaded.
# usage: install.sh <python> <pip>
cd "$(dirname "$0")" || exit 1
PYTHON="${1:-python3}"
[ -f venv/bin/activate ] && exit 0
"$PYTHON" -m venv --without-pip venv
