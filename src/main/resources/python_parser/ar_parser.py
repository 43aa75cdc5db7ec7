"""Writes the ARFile JSON of a Python file: its statements as the cfg of the file, functions and
classes as declarations with their own cfg. Control flow is flattened (branches and loop bodies
follow each other), calls nested in operators are hoisted into statements of their own, and
collection displays become calls of the runtime model's WSCollection.

usage: ar_parser.py <file.py> [imports.json]
Exit code 1 with "SyntaxError: ..." on standard error when the file does not parse."""
import ast
import json
import os
import sys

from modules import ModuleResolver, load_imports

LONG_MIN, LONG_MAX = -2 ** 63, 2 ** 63 - 1
COLLECTION = "WSCollection"


def pos(node):
    return {"line": getattr(node, "lineno", 0), "column": getattr(node, "col_offset", 0)}


def ident(name, node=None):
    return {"node_type": "IDENTIFIER", "name": name, "position": pos(node)}


def member(obj, name, node=None):
    return {"node_type": "MEMBER_EXPRESSION", "object": obj, "member": name, "position": pos(node)}


def call(target, args, node=None):
    return {"node_type": "METHOD_INVOCATION", "target": target, "arguments": args, "position": pos(node)}


def assign(lhs, rhs, node=None, default=False):
    return {"node_type": "DEFAULT_ASSIGNMENT" if default else "ASSIGNMENT", "lhs": lhs, "rhs": rhs, "position": pos(node)}


def literal(value, node=None):
    if isinstance(value, bool):
        kind = "BOOL"
    elif isinstance(value, int):
        kind = "INT" if LONG_MIN <= value <= LONG_MAX else "STR"
        value = value if kind == "INT" else str(value)
    elif isinstance(value, float):
        kind = "FLOAT"
        value = value if value == value and abs(value) != float("inf") else None
    elif isinstance(value, str):
        kind = "STR"
    elif isinstance(value, bytes):
        kind, value = "BYTES", value.decode("latin-1")
    else:
        kind, value = "NONE", None
    result = {"node_type": "LITERAL", "literalType": kind, "position": pos(node)}
    if value is not None and kind != "NONE":
        result["value"] = value
    return result


class Translator:
    def __init__(self, path, resolver):
        self.path = path
        self.resolver = resolver
        self.cfg = None
        self.declarations = None

    # ---- types

    def file(self, tree):
        name = os.path.splitext(os.path.basename(self.path))[0]
        node = {"node_type": "FILE", "name": name, "filepath": self.path, "position": {"line": 1, "column": 0}}
        self._body(node, tree.body)
        return node

    def _body(self, node, statements):
        outer = (self.cfg, self.declarations)
        self.cfg, self.declarations = [], []
        for s in statements:
            self.stmt(s)
        node["cfg"], node["declarations"] = self.cfg, self.declarations
        self.cfg, self.declarations = outer

    def function(self, f):
        for d in f.decorator_list:
            self.statement_expr(d)
        a = f.args
        params = [p.arg for p in a.posonlyargs + a.args + a.kwonlyargs]
        node = {"node_type": "METHOD", "name": f.name, "parameters": params, "position": pos(f),
                "isStatic": any(isinstance(d, ast.Name) and d.id == "staticmethod" for d in f.decorator_list)}
        if a.vararg:
            node["varargs"] = a.vararg.arg
        if a.kwarg:
            node["kwargs"] = a.kwarg.arg
        defaults = list(zip((a.posonlyargs + a.args)[len(a.posonlyargs + a.args) - len(a.defaults):], a.defaults))
        defaults += [(p, d) for p, d in zip(a.kwonlyargs, a.kw_defaults) if d is not None]
        outer = (self.cfg, self.declarations)
        self.cfg, self.declarations = [], []
        for p, d in defaults:
            self.cfg.append(assign(ident(p.arg, p), self.expr(d), p, default=True))
        for s in f.body:
            self.stmt(s)
        node["cfg"], node["declarations"] = self.cfg, self.declarations
        self.cfg, self.declarations = outer
        self.declarations.append(node)

    def klass(self, c):
        for d in c.decorator_list:
            self.statement_expr(d)
        bases = [self.expr(b) for b in c.bases]
        node = {"node_type": "CLASS", "name": c.name, "superclass_expressions": bases, "position": pos(c)}
        self._body(node, c.body)
        if not any(d["node_type"] == "METHOD" and d["name"] == "__init__" for d in node["declarations"]):
            # a class without __init__ is still constructed: it gets an empty one
            node["declarations"].append({"node_type": "METHOD", "name": "__init__", "parameters": ["self"], "position": pos(c),
                                         "isStatic": False, "cfg": [], "declarations": []})
        self.declarations.append(node)

    # ---- statements

    def stmt(self, s):
        if isinstance(s, (ast.FunctionDef, ast.AsyncFunctionDef)):
            self.function(s)
        elif isinstance(s, ast.ClassDef):
            self.klass(s)
        elif isinstance(s, ast.Import):
            for alias in s.names:
                dotted = alias.name if alias.asname else alias.name.split(".")[0]
                target = self.resolver.resolve(dotted, 0, self.path)
                if target:
                    self.cfg.append(assign(ident(alias.asname or dotted, s), self.imp(dotted, target, s), s))
        elif isinstance(s, ast.ImportFrom):
            self.import_from(s)
        elif isinstance(s, (ast.Assign, ast.AnnAssign)):
            if s.value is None:
                return
            value = self.expr(s.value)
            targets = s.targets if isinstance(s, ast.Assign) else [s.target]
            for t in targets:
                self.bind(t, value, s)
        elif isinstance(s, ast.AugAssign):
            self.statement_expr(s.value)
        elif isinstance(s, ast.Return):
            value = self.expr(s.value) if s.value is not None else literal(None, s)
            self.cfg.append({"node_type": "RETURN", "exp": value, "position": pos(s)})
        elif isinstance(s, ast.Expr):
            self.statement_expr(s.value)
        elif isinstance(s, (ast.For, ast.AsyncFor)):
            self.bind(s.target, {"node_type": "UNPACK_ARG", "exp": self.expr(s.iter), "position": pos(s)}, s)
            self.stmts(s.body + s.orelse)
        elif isinstance(s, (ast.While, ast.If)):
            self.statement_expr(s.test)
            self.stmts(s.body + s.orelse)
        elif isinstance(s, (ast.With, ast.AsyncWith)):
            for item in s.items:
                value = self.expr(item.context_expr)
                if item.optional_vars is not None:
                    self.bind(item.optional_vars, value, s)
                elif value["node_type"] == "METHOD_INVOCATION":
                    self.cfg.append(value)
            self.stmts(s.body)
        elif isinstance(s, ast.Try) or type(s).__name__ == "TryStar":
            self.stmts(s.body)
            for h in s.handlers:
                self.stmts(h.body)
            self.stmts(s.orelse + s.finalbody)
        elif type(s).__name__ == "Match":
            self.statement_expr(s.subject)
            for case in s.cases:
                self.stmts(case.body)
        elif isinstance(s, ast.Raise):
            if s.exc is not None:
                self.statement_expr(s.exc)
        elif isinstance(s, ast.Assert):
            self.statement_expr(s.test)

    def stmts(self, statements):
        for s in statements:
            self.stmt(s)

    def statement_expr(self, e):
        value = self.expr(e)
        if value["node_type"] in ("METHOD_INVOCATION", "MEMBER_EXPRESSION"):
            self.cfg.append(value)

    def bind(self, target, value, node):
        if isinstance(target, ast.Name):
            self.cfg.append(assign(ident(target.id, target), value, node))
        elif isinstance(target, ast.Attribute):
            self.cfg.append(assign(member(self.expr(target.value), target.attr, target), value, node))
        elif isinstance(target, ast.Subscript):
            self.cfg.append(assign(member(self.expr(target.value), "items", target), value, node))
        elif isinstance(target, (ast.Tuple, ast.List)):
            for element in target.elts:
                self.bind(element, {"node_type": "UNPACK_ARG", "exp": value, "position": pos(node)}, node)
        elif isinstance(target, ast.Starred):
            self.bind(target.value, value, node)

    def imp(self, name, path, node, all_names=False):
        return {"node_type": "IMPORT_ALL" if all_names else "IMPORT", "name": name, "imported_filepath": path, "position": pos(node)}

    def import_from(self, s):
        module = s.module or ""
        target = self.resolver.resolve(module, s.level, self.path)
        for alias in s.names:
            if alias.name == "*":
                if target:
                    self.cfg.append(self.imp(module, target, s, all_names=True))
                continue
            sub = self.resolver.resolve((module + "." if module else "") + alias.name, s.level, self.path)
            if sub:
                value = self.imp(alias.name, sub, s)
            elif target:
                value = member(self.imp(module, target, s), alias.name, s)
            else:
                continue
            self.cfg.append(assign(ident(alias.asname or alias.name, s), value, s))

    # ---- expressions

    def expr(self, e):
        if isinstance(e, ast.Name):
            return ident(e.id, e)
        if isinstance(e, ast.Attribute):
            return member(self.expr(e.value), e.attr, e)
        if isinstance(e, ast.Call):
            args = []
            for a in e.args:
                if isinstance(a, ast.Starred):
                    args.append({"node_type": "UNPACK_ARG", "exp": self.expr(a.value), "position": pos(a)})
                else:
                    args.append(self.expr(a))
            args += [self.expr(k.value) for k in e.keywords]
            return call(self.expr(e.func), args, e)
        if isinstance(e, ast.Constant):
            return literal(e.value, e)
        if isinstance(e, (ast.List, ast.Tuple, ast.Set)):
            return call(ident(COLLECTION, e), [self.expr(x) for x in e.elts], e)
        if isinstance(e, ast.Dict):
            return call(ident(COLLECTION, e), [self.expr(x) for x in e.values], e)
        if isinstance(e, ast.Subscript):
            return call(member(self.expr(e.value), "__getitem__", e), [self.expr(e.slice)], e)
        if isinstance(e, ast.Starred):
            return {"node_type": "UNPACK_ARG", "exp": self.expr(e.value), "position": pos(e)}
        if isinstance(e, ast.Await):
            return self.expr(e.value)
        if isinstance(e, ast.NamedExpr):
            value = self.expr(e.value)
            self.bind(e.target, value, e)
            return ident(e.target.id, e)
        if isinstance(e, ast.IfExp):
            self.statement_expr(e.test)
            self.statement_expr(e.orelse)
            return self.expr(e.body)
        if isinstance(e, ast.BoolOp):
            for v in e.values[:-1]:
                self.statement_expr(v)
            return self.expr(e.values[-1])
        if isinstance(e, (ast.ListComp, ast.SetComp, ast.GeneratorExp, ast.DictComp)):
            for g in e.generators:
                self.bind(g.target, {"node_type": "UNPACK_ARG", "exp": self.expr(g.iter), "position": pos(g.iter)}, e)
                for cond in g.ifs:
                    self.statement_expr(cond)
            element = self.expr(e.value if isinstance(e, ast.DictComp) else e.elt)
            return call(ident(COLLECTION, e), [element], e)
        # operators, f-strings, lambdas and the rest: their calls run first, the value is unknown
        for child in ast.iter_child_nodes(e):
            if isinstance(child, ast.expr):
                self.statement_expr(child)
        return literal(None, e)


def main(argv):
    if len(argv) < 2:
        sys.stderr.write("usage: ar_parser.py <file.py> [imports.json]\n")
        return 2
    path = os.path.abspath(argv[1])
    paths, modules = load_imports(argv[2]) if len(argv) > 2 else ([], {})
    try:
        with open(path, "rb") as f:
            tree = ast.parse(f.read(), filename=path)
    except SyntaxError as e:
        sys.stderr.write("SyntaxError: %s (%s, line %s)\n" % (e.msg, path, e.lineno))
        return 1
    except (OSError, ValueError) as e:
        sys.stderr.write("Cannot read %s: %s\n" % (path, e))
        return 1
    result = Translator(path, ModuleResolver(paths, modules)).file(tree)
    sys.stdout.write(json.dumps(result))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
