#!/bin/sh
# Parses one Python file into the JSON tree via.PythonParser reads.
# usage: run.sh <python> <file.py> [import paths]
DIR=$(cd "$(dirname "$0")" && pwd)
PYTHON="$1"
shift
exec "$PYTHON" "$DIR/tree_parser.py" "$@"
