"""Exports the import graph of a Python application: every application file, and every file of
the given packages that the application reaches through imports, as a vertex; an edge for each
import. Application files are named by their path under the folder of the application root (the
"// Path:" header), package files as "<path in package> (<package path>)".

usage: dot_exporter.py -d <application root> -e <dot directory> -s <site_packages.json>
Writes <dot directory>/imports.dot and <parent of dot directory>/data/imports.json."""
import argparse
import ast
import json
import os
import sys

from modules import ModuleResolver

SKIPPED_DIRS = {"venv", ".venv", "env", "site-packages", "node_modules", "__pycache__", ".git", ".tox"}


def app_files(root):
    for d, dirs, files in os.walk(root):
        dirs[:] = [x for x in dirs if x not in SKIPPED_DIRS and not x.startswith(".")]
        for f in files:
            if f.endswith(".py"):
                yield os.path.abspath(os.path.join(d, f))


def imported_modules(tree):
    """(dotted name, level) of every import; "from m import x" also names m.x, which may be a module."""
    for node in ast.walk(tree):
        if isinstance(node, ast.Import):
            for alias in node.names:
                yield alias.name, 0
        elif isinstance(node, ast.ImportFrom):
            module = node.module or ""
            yield module, node.level
            for alias in node.names:
                if alias.name != "*":
                    yield (module + "." if module else "") + alias.name, node.level


def module_name(path, base):
    rel = os.path.relpath(path, base)[:-3].replace(os.sep, ".")
    return rel[:-len(".__init__")] if rel.endswith(".__init__") else rel


def main(argv):
    parser = argparse.ArgumentParser()
    parser.add_argument("-d", dest="root", required=True)
    parser.add_argument("-e", dest="exports", required=True)
    parser.add_argument("-s", dest="packages", required=True)
    args = parser.parse_args(argv)
    root = os.path.abspath(args.root)

    try:
        with open(args.packages, encoding="utf-8") as f:
            packages = {k: os.path.abspath(v) for k, v in json.load(f).items()}
    except (OSError, ValueError):
        packages = {}
    # a package is found where its directory (or module file) lies
    search = [root] + sorted({os.path.dirname(p) for p in packages.values()})
    modules = {}
    for name, path in packages.items():
        init = os.path.join(path, "__init__.py")
        if os.path.isfile(init):
            modules[name] = init
        elif os.path.isfile(path):
            modules[name] = path
        elif os.path.isfile(path + ".py"):
            modules[name] = path + ".py"
    resolver = ModuleResolver(search, modules)

    def owner(path):
        for name, p in packages.items():
            base = p if os.path.isdir(p) else os.path.dirname(p)
            if path == p or path.startswith(base + os.sep):
                return p
        return None

    def label(path):
        package = owner(path)
        if package is None and path.startswith(root + os.sep):
            return os.path.join(os.path.basename(root), os.path.relpath(path, root))
        if package is None:
            return "%s (%s)" % (os.path.basename(path), os.path.dirname(path))
        return "%s (%s)" % (os.path.relpath(path, os.path.dirname(package)), package)

    edges, vertices, status = set(), set(), 0
    queue = list(app_files(root))
    app = set(queue)
    seen = set()
    while queue:
        path = queue.pop()
        if path in seen:
            continue
        seen.add(path)
        vertices.add(label(path))
        try:
            with open(path, "rb") as f:
                tree = ast.parse(f.read(), filename=path)
        except (SyntaxError, ValueError, OSError) as e:
            sys.stderr.write("SyntaxError in %s: %s\n" % (path, e))
            status = 2 if path in app else max(status, 3)
            continue
        for name, level in imported_modules(tree):
            target = resolver.resolve(name, level, path)
            if target and target != path:
                package = owner(target)
                modules.setdefault(module_name(target, os.path.dirname(package) if package else root), target)
                edges.add((label(path), label(target)))
                queue.append(target)
        if status == 2:
            break

    os.makedirs(args.exports, exist_ok=True)
    with open(os.path.join(args.exports, "imports.dot"), "w", encoding="utf-8") as f:
        f.write("// Path: %s\n" % root)
        f.write("digraph \"imports\" {\n")
        for v in sorted(vertices):
            f.write("  %s;\n" % json.dumps(v))
        for a, b in sorted(edges):
            f.write("  %s -> %s;\n" % (json.dumps(a), json.dumps(b)))
        f.write("}\n")
    data = os.path.join(os.path.dirname(os.path.abspath(args.exports)), "data")
    os.makedirs(data, exist_ok=True)
    with open(os.path.join(data, "imports.json"), "w", encoding="utf-8") as f:
        json.dump({"paths": search, "modules": modules}, f, indent=1)
    return status


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
