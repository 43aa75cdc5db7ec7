#!/bin/sh
# Writes the module graph of a Python application and its packages as dot files, and the module
# map (imports.json) the parser resolves imports with.
# usage: export.sh <python> -d <application root> -e <dot directory> -s <site_packages.json>
# Exit code 2: an application file does not parse; 3: a package file does not parse.
DIR=$(cd "$(dirname "$0")" && pwd)
PYTHON="$1"
shift
exec "$PYTHON" "$DIR/dot_exporter.py" "$@"
