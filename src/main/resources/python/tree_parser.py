"""Parses one Python file into the JSON tree via.PythonParser reads: {"root": FILE}, each node tagged
by node_type (literals by literalType). Functions and classes are scopes holding their statements;
branches and loops are read as straight code. Imports become IMPORT nodes of the file they resolve to
(looked up in the file's folder and the import paths), and names bound to an imported module or to a
member of one are read as that import. Python 3 standard library only.
usage: tree_parser.py <file.py> [import paths, os.pathsep separated]"""
import ast
import itertools
import json
import os
import sys

RETURN = "$return"
EXPORTS = "$exports"
fresh = itertools.count(1)


def position(node):
    return {"line": getattr(node, "lineno", 0), "column": getattr(node, "col_offset", 0)}


def identifier(name, node=None):
    result = {"node_type": "IDENTIFIER", "text": name}
    if node is not None:
        result["position"] = position(node)
    return result


def literal(value):
    if value is None:
        return {"node_type": "LITERAL", "literalType": "NONE"}
    if isinstance(value, bool):
        return {"node_type": "LITERAL", "literalType": "BOOL", "value": value}
    return {"node_type": "LITERAL", "literalType": "STR", "value": str(value)}


def scope(node_type, name, node=None):
    result = {"node_type": node_type, "name": name, "expressions": [], "names": []}
    if node is not None:
        result["position"] = position(node)
    return result


class Converter:
    def __init__(self, path, import_paths):
        self.path = path
        self.search = [os.path.dirname(path)] + [p for p in import_paths if p]
        # names bound to an imported module: name -> [file, member or None]
        self.imported = {}
        self.current = None

    # ---- modules

    def resolve(self, module, level=0):
        """the file of a module, or None"""
        if level:
            base = os.path.dirname(self.path)
            for _ in range(level - 1):
                base = os.path.dirname(base)
            roots = [base]
        else:
            roots = self.search
        parts = module.split(".") if module else []
        for root in roots:
            candidate = os.path.join(root, *parts) if parts else root
            for file in (candidate + ".py", os.path.join(candidate, "__init__.py")):
                if parts and os.path.isfile(file) or not parts and file.endswith("__init__.py") and os.path.isfile(file):
                    return os.path.abspath(file)
        return None

    # ---- scopes

    def file(self, tree):
        root = scope("FILE", os.path.basename(self.path))
        root["path"] = self.path
        # the variable that carries the module: the export list binds it to the file
        root["variables"] = [{"name": EXPORTS}]
        self.current = root
        self.emit({"node_type": "EXPORT_LIST"}, tree)
        self.statements(tree.body)
        return root

    def emit(self, statement, node):
        if statement["node_type"] in ("IMPORT", "METHOD_INVOCATION"):
            # a call that is a statement has its own place in the flow of its scope
            statement["statement"] = True
        if "position" not in statement:
            statement["position"] = position(node)
        self.current["expressions"].append(statement)

    def declare(self, name):
        if name not in self.current["names"]:
            self.current["names"].append(name)

    def function(self, node, name=None):
        method = scope("METHOD", name or node.name, node)
        args = node.args
        method["arguments"] = [a.arg for a in getattr(args, "posonlyargs", []) + args.args]
        if args.vararg:
            method["arguments"].append(args.vararg.arg)
        method["arguments"] += [a.arg for a in args.kwonlyargs]
        if args.kwarg:
            method["arguments"].append(args.kwarg.arg)
        method["variables"] = [{"name": RETURN}]
        if method["name"] == "__init__" and self.current["node_type"] == "CLASS" and method["arguments"]:
            # a constructor's result is the object it initialises, its first argument
            method["variables"] = [{"name": method["arguments"][0]}]
        for default in args.defaults + [d for d in args.kw_defaults if d is not None]:
            self.hoist(default)
        for decorator in getattr(node, "decorator_list", []):
            self.hoist(decorator)
        self.declare(method["name"])
        # a function is a statement of the scope it is written in, where it can be found by name
        self.emit(method, node)
        outer, self.current = self.current, method
        if isinstance(node.body, list):
            self.statements(node.body)
        else:
            self.emit({"node_type": "RETURN", "expression": self.expression(node.body)}, node.body)
        self.current = outer
        return method

    def class_def(self, node):
        declaration = scope("CLASS", node.name, node)
        declaration["superclass_expressions"] = [self.expression(b) for b in node.bases]
        for decorator in node.decorator_list:
            self.hoist(decorator)
        self.declare(node.name)
        self.emit(declaration, node)
        outer, self.current = self.current, declaration
        self.statements(node.body)
        self.current = outer

    # ---- statements

    def statements(self, body):
        for statement in body:
            self.statement(statement)

    def statement(self, node):
        if isinstance(node, (ast.FunctionDef, ast.AsyncFunctionDef)):
            self.function(node)
        elif isinstance(node, ast.ClassDef):
            self.class_def(node)
        elif isinstance(node, ast.Return):
            value = self.expression(node.value) if node.value is not None else literal(None)
            self.emit({"node_type": "RETURN", "expression": value}, node)
        elif isinstance(node, ast.Import):
            for alias in node.names:
                file = self.resolve(alias.name)
                local = alias.asname or alias.name.split(".")[0]
                self.declare(local)
                if file is None:
                    continue
                self.emit({"node_type": "IMPORT", "rawValue": file}, node)
                bound = file if alias.asname else self.resolve(alias.name.split(".")[0]) or file
                self.imported[local] = [bound, None]
        elif isinstance(node, ast.ImportFrom):
            file = self.resolve(node.module, node.level)
            if file is not None:
                self.emit({"node_type": "IMPORT", "rawValue": file}, node)
            for alias in node.names:
                if alias.name == "*":
                    continue
                local = alias.asname or alias.name
                self.declare(local)
                submodule = self.resolve(((node.module + ".") if node.module else "") + alias.name, node.level)
                if submodule is not None:
                    self.emit({"node_type": "IMPORT", "rawValue": submodule}, node)
                    self.imported[local] = [submodule, None]
                elif file is not None:
                    self.imported[local] = [file, alias.name]
        elif isinstance(node, (ast.Assign, ast.AnnAssign, ast.AugAssign)):
            targets = node.targets if isinstance(node, ast.Assign) else [node.target]
            if node.value is None:
                return
            value = self.expression(node.value, self.name_of(targets[-1]))
            for target in targets:
                self.assign(target, value, node)
        elif isinstance(node, ast.Expr):
            self.expression_statement(node.value)
        elif isinstance(node, (ast.For, ast.AsyncFor)):
            self.assign(node.target, self.expression(node.iter), node)
            self.statements(node.body + node.orelse)
        elif isinstance(node, (ast.With, ast.AsyncWith)):
            for item in node.items:
                value = self.expression(item.context_expr)
                if item.optional_vars is not None:
                    self.assign(item.optional_vars, value, node)
            self.statements(node.body)
        elif isinstance(node, (ast.If, ast.While)):
            self.expression_statement(node.test)
            self.statements(node.body + node.orelse)
        elif isinstance(node, ast.Try) or type(node).__name__ == "TryStar":
            self.statements(node.body)
            for handler in node.handlers:
                if handler.name:
                    self.declare(handler.name)
                self.statements(handler.body)
            self.statements(node.orelse + node.finalbody)
        elif type(node).__name__ == "Match":
            self.expression_statement(node.subject)
            for case in node.cases:
                self.statements(case.body)
        else:
            self.hoist(node)

    def assign(self, target, value, node):
        if isinstance(target, ast.Name):
            self.declare(target.id)
            self.imported.pop(target.id, None)
            self.emit({"node_type": "ASSIGNMENT", "left": identifier(target.id, target), "right": value}, node)
        elif isinstance(target, (ast.Tuple, ast.List)):
            for element in target.elts:
                self.assign(element.value if isinstance(element, ast.Starred) else element, value, node)
        elif isinstance(target, ast.Attribute):
            self.emit({"node_type": "ASSIGNMENT", "left": self.expression(target), "right": value}, node)
        else:
            self.hoist(target)

    @staticmethod
    def name_of(target):
        if isinstance(target, ast.Name):
            return target.id
        if isinstance(target, ast.Attribute):
            return target.attr
        return None

    def expression_statement(self, node):
        value = self.expression(node)
        if value.get("node_type") == "METHOD_INVOCATION":
            self.emit(value, node)

    def hoist(self, node):
        """the calls inside a node whose value is not followed still run"""
        for child in ast.iter_child_nodes(node):
            if isinstance(child, ast.expr):
                self.expression_statement(child)
            elif isinstance(child, ast.stmt):
                self.statement(child)
            else:
                self.hoist(child)

    # ---- expressions

    def expression(self, node, name=None):
        value = self.convert(node, name)
        if "position" not in value:
            value["position"] = position(node)
        return value

    def convert(self, node, name):
        if isinstance(node, ast.Name):
            return identifier(node.id)
        if isinstance(node, ast.Constant):
            return literal(node.value)
        if isinstance(node, ast.Call):
            return self.call(node)
        if isinstance(node, ast.Attribute):
            return {"node_type": "MEMBER_EXPRESSION", "target": self.read(node.value), "name": node.attr}
        if isinstance(node, ast.Subscript):
            self.hoist(node.slice)
            return {"node_type": "MEMBER_EXPRESSION", "target": self.expression(node.value), "name": "[]"}
        if isinstance(node, ast.Lambda):
            method = self.function(node, name or "$lambda%d" % next(fresh))
            return identifier(method["name"])
        if isinstance(node, (ast.BoolOp, ast.IfExp)):
            # either operand may be the value; the calls of the others still run
            operands = node.values if isinstance(node, ast.BoolOp) else [node.test, node.body, node.orelse]
            for operand in operands[:-1]:
                self.expression_statement(operand)
            return self.expression(operands[-1], name)
        if isinstance(node, (ast.Await, ast.Starred)) or type(node).__name__ == "NamedExpr":
            return self.expression(node.value, name)
        self.hoist(node)
        return literal("")

    def read(self, node):
        """an expression whose value is read: a name bound to an imported module reads the import"""
        module = self.imported.get(node.id) if isinstance(node, ast.Name) else None
        if module is None:
            return self.expression(node)
        symbol = {"node_type": "IMPORT", "rawValue": module[0], "position": position(node)}
        if module[1] is None:
            return symbol
        return {"node_type": "MEMBER_EXPRESSION", "target": symbol, "name": module[1], "position": position(node)}

    def call(self, node):
        arguments = []
        for arg in node.args:
            if isinstance(arg, ast.Starred):
                arguments.append({"node_type": "UNPACK_ARG", "exp": self.expression(arg.value),
                                  "position": position(arg)})
            else:
                arguments.append(self.expression(arg))
        # keyword arguments follow the positional ones, their names in namedParameters
        names = []
        for keyword in node.keywords:
            if keyword.arg is None:
                self.expression_statement(keyword.value)
            else:
                arguments.append(self.expression(keyword.value))
                names.append(keyword.arg)
        return {"node_type": "METHOD_INVOCATION", "receiver": self.read(node.func), "arguments": arguments,
                "named_parameters": names, "position": position(node)}


def main():
    path = os.path.abspath(sys.argv[1])
    import_paths = sys.argv[2].split(os.pathsep) if len(sys.argv) > 2 else []
    with open(path, "rb") as source:
        tree = ast.parse(source.read(), path)
    json.dump({"root": Converter(path, import_paths).file(tree)}, sys.stdout)


if __name__ == "__main__":
    main()
