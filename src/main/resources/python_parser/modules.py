"""Finds the file a Python import names: relative to the importing file, in the modules and
search paths of imports.json, or beside the importing file's top-level package."""
import json
import os


def load_imports(path):
    """imports.json: {"paths": [search roots], "modules": {dotted name: file}}; absent or unreadable
    gives empty maps."""
    try:
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
    except (OSError, ValueError, TypeError):
        return [], {}
    if not isinstance(data, dict):
        return [], {}
    paths = [p for p in data.get("paths", []) if isinstance(p, str)]
    modules = {k: v for k, v in data.get("modules", {}).items() if isinstance(v, str)}
    return paths, modules


def package_root(file_path):
    """The directory that holds the top-level package of the file (its own directory outside one)."""
    d = os.path.dirname(os.path.abspath(file_path))
    while os.path.isfile(os.path.join(d, "__init__.py")):
        parent = os.path.dirname(d)
        if parent == d:
            break
        d = parent
    return d


def _in_dir(base, dotted):
    if not dotted:
        init = os.path.join(base, "__init__.py")
        return init if os.path.isfile(init) else None
    rel = os.path.join(base, *dotted.split("."))
    if os.path.isfile(rel + ".py"):
        return rel + ".py"
    init = os.path.join(rel, "__init__.py")
    if os.path.isfile(init):
        return init
    return None


class ModuleResolver:
    def __init__(self, paths, modules):
        self.paths = paths
        self.modules = modules

    def resolve(self, dotted, level, current_file):
        """Absolute path of the module, or None when it is not a file of the application or of a
        given package (for example the standard library)."""
        if level:
            base = os.path.dirname(os.path.abspath(current_file))
            for _ in range(level - 1):
                base = os.path.dirname(base)
            found = _in_dir(base, dotted or "")
            return os.path.abspath(found) if found else None
        if dotted in self.modules and os.path.isfile(self.modules[dotted]):
            return os.path.abspath(self.modules[dotted])
        roots = list(self.paths) + [os.path.dirname(os.path.abspath(current_file)), package_root(current_file)]
        for root in roots:
            found = _in_dir(root, dotted)
            if found:
                return os.path.abspath(found)
        return None
