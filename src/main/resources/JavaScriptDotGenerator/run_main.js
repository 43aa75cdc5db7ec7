'use strict';
// JS dot generator: writes the file-level dependency graph (require/import) of a JavaScript project as a
// DOT file. Run by JSRoughFileGraphBuilder:
//   node run_main.js --projectPath P --dotPath D --logPath L --errorPath E --missingImportsPath M
//                    [--packagesPath packages.json] [--entriesPath entries.json|dir]
// Vertices are canonical file paths. Files of packages in node_modules are followed only when the package
// is in the package set (a JSON list of dependencies with their systemPath). Imports that resolve to no file
// go to the missing imports file, files that don't parse to babel_syntax.json beside the DOT file (exit 1).
const fs = require('fs');
const path = require('path');
const { builtinModules } = require('module');
const { execSync } = require('child_process');

const SOURCE_EXTENSIONS = ['.js', '.mjs', '.cjs', '.jsx', '.ts', '.tsx'];

function loadParser() {
    try {
        return require('@babel/parser');
    } catch (e) {
        const globalRoot = execSync('npm root -g').toString().trim();
        return require(path.join(globalRoot, '@babel', 'parser'));
    }
}

function parseArgs(argv) {
    const args = {};
    for (let i = 0; i < argv.length; i++) {
        if (argv[i].startsWith('--')) {
            args[argv[i].substring(2)] = argv[i + 1];
            i++;
        }
    }
    return args;
}

const args = parseArgs(process.argv.slice(2));
const logLines = [];
const log = (line) => logLines.push(line);

function writeFile(file, content) {
    if (!file) return;
    fs.mkdirSync(path.dirname(file), { recursive: true });
    fs.writeFileSync(file, content);
}

function realPath(file) {
    try {
        return fs.realpathSync(file);
    } catch (e) {
        return path.resolve(file);
    }
}

function isSource(file) {
    return SOURCE_EXTENSIONS.includes(path.extname(file));
}

function inNodeModules(file) {
    return file.split(path.sep).includes('node_modules');
}

// The root folder of the package a node_modules file belongs to.
function packageRootOf(file) {
    const parts = file.split(path.sep);
    const index = parts.lastIndexOf('node_modules');
    if (index < 0) return null;
    const length = parts[index + 1] && parts[index + 1].startsWith('@') ? index + 3 : index + 2;
    return parts.slice(0, length).join(path.sep);
}

function listSources(dir, files) {
    for (const entry of fs.readdirSync(dir, { withFileTypes: true })) {
        if (entry.name === 'node_modules' || entry.name.startsWith('.')) continue;
        const full = path.join(dir, entry.name);
        if (entry.isDirectory()) listSources(full, files);
        else if (entry.isFile() && isSource(full) && !/_transpiled\.js$/.test(full)) files.push(realPath(full));
    }
    return files;
}

function readPackages(packagesPath) {
    if (!packagesPath || !fs.existsSync(packagesPath)) return null;
    const packages = JSON.parse(fs.readFileSync(packagesPath, 'utf8'));
    const roots = new Set();
    for (const dependency of packages) {
        if (!dependency || !dependency.systemPath) continue;
        const systemPath = dependency.systemPath;
        roots.add(realPath(path.basename(systemPath) === 'package.json' ? path.dirname(systemPath) : systemPath));
    }
    return roots;
}

function readEntries(entriesPath, projectPath) {
    if (entriesPath && fs.existsSync(entriesPath)) {
        if (fs.statSync(entriesPath).isDirectory()) return listSources(realPath(entriesPath), []);
        return JSON.parse(fs.readFileSync(entriesPath, 'utf8')).map(realPath);
    }
    return listSources(realPath(projectPath), []);
}

// The module names a file loads: require('x'), import ... from 'x', import('x'), export ... from 'x'.
function collectImports(ast) {
    const imports = [];
    const visit = (node) => {
        if (!node || typeof node.type !== 'string') return;
        switch (node.type) {
            case 'ImportDeclaration':
            case 'ExportAllDeclaration':
            case 'ExportNamedDeclaration':
                if (node.source && typeof node.source.value === 'string') imports.push(node.source.value);
                break;
            case 'CallExpression': {
                const callee = node.callee;
                const arg = node.arguments[0];
                const isRequire = callee.type === 'Identifier' && callee.name === 'require'
                    || callee.type === 'MemberExpression' && callee.object.type === 'Identifier'
                    && callee.object.name === 'require' && callee.property.name === 'resolve';
                if ((isRequire || callee.type === 'Import') && arg && arg.type === 'StringLiteral') imports.push(arg.value);
                break;
            }
            case 'ImportExpression':
                if (node.source && node.source.type === 'StringLiteral') imports.push(node.source.value);
                break;
            case 'TSExternalModuleReference':
                imports.push(node.expression.value);
                break;
        }
        for (const key of Object.keys(node)) {
            if (key === 'loc' || key === 'leadingComments' || key === 'trailingComments') continue;
            const child = node[key];
            if (Array.isArray(child)) child.forEach(visit);
            else if (child && typeof child === 'object') visit(child);
        }
    };
    visit(ast.program);
    return imports;
}

function isBuiltin(name) {
    return name.startsWith('node:') || builtinModules.includes(name) || builtinModules.includes(name.split('/')[0]);
}

function tryFile(candidate) {
    try {
        if (fs.statSync(candidate).isFile()) return realPath(candidate);
    } catch (e) {
        // not there
    }
    return null;
}

// Node's own resolution, then the source extensions it does not try.
function resolveImport(name, fromFile) {
    const dir = path.dirname(fromFile);
    try {
        return realPath(require.resolve(name, { paths: [dir] }));
    } catch (e) {
        // fall through
    }
    if (name.startsWith('.') || path.isAbsolute(name)) {
        const base = path.resolve(dir, name);
        for (const ext of SOURCE_EXTENSIONS) {
            const found = tryFile(base + ext) || tryFile(path.join(base, 'index' + ext));
            if (found) return found;
        }
    }
    return null;
}

function main() {
    const parser = loadParser();
    const projectPath = realPath(args.projectPath);
    const packageRoots = readPackages(args.packagesPath);
    const entries = readEntries(args.entriesPath, projectPath);
    const edges = new Set();
    const vertices = new Set(entries);
    const missingImports = [];
    const failedFiles = [];
    const visited = new Set();
    const queue = [...entries];
    log('project: ' + projectPath + ', entries: ' + entries.length);
    while (queue.length > 0) {
        const file = queue.shift();
        if (visited.has(file)) continue;
        visited.add(file);
        if (!isSource(file)) continue;
        if (inNodeModules(file) && packageRoots && packageRoots.size > 0 && !packageRoots.has(packageRootOf(file))) {
            continue;
        }
        let ast;
        try {
            const plugins = ['jsx'];
            if (/\.tsx?$/.test(file)) plugins.push('typescript');
            ast = parser.parse(fs.readFileSync(file, 'utf8'), {
                sourceType: 'unambiguous', allowReturnOutsideFunction: true, allowHashBang: true, plugins
            });
        } catch (e) {
            log('syntax error in ' + file + ': ' + e.message);
            failedFiles.push(file);
            continue;
        }
        for (const name of collectImports(ast)) {
            if (isBuiltin(name)) continue;
            const target = resolveImport(name, file);
            if (target == null) {
                missingImports.push({ importingSource: file, target: name });
                continue;
            }
            vertices.add(target);
            edges.add(JSON.stringify(file) + ' -> ' + JSON.stringify(target));
            if (!visited.has(target)) queue.push(target);
        }
    }
    const lines = ['digraph "' + path.basename(args.dotPath || 'graph', '.dot') + '" {'];
    vertices.forEach(v => lines.push('  ' + JSON.stringify(v) + ';'));
    edges.forEach(e => lines.push('  ' + e + ';'));
    lines.push('}');
    writeFile(args.dotPath, lines.join('\n') + '\n');
    if (missingImports.length > 0) writeFile(args.missingImportsPath, JSON.stringify(missingImports, null, 2));
    log('files: ' + visited.size + ', edges: ' + edges.size + ', missing imports: ' + missingImports.length);
    if (failedFiles.length > 0) {
        writeFile(path.join(path.dirname(args.dotPath), 'babel_syntax.json'), JSON.stringify(failedFiles));
        return 1;
    }
    return 0;
}

let code;
try {
    code = main();
} catch (e) {
    writeFile(args.errorPath, String(e && e.stack || e));
    code = 2;
}
writeFile(args.logPath, logLines.join('\n') + '\n');
process.exit(code);
