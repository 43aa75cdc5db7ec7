#!/bin/sh
# Parses one Python file into the ARFile JSON the AR engine reads.
# usage: run.sh <python> <file.py> <imports.json>
DIR=$(cd "$(dirname "$0")" && pwd)
PYTHON="$1"
shift
exec "$PYTHON" "$DIR/ar_parser.py" "$@"
