// Transpiles one source file with Babel: reads the Babel options (JSON) from --configPath, writes
// the code to --transpiledPath and its source map to --mappingPath. The Babel packages are taken
// from this folder's node_modules or, failing that, from the global npm folder.
'use strict';
const fs = require('fs');
const path = require('path');
const { execSync } = require('child_process');

function args(argv) {
    const result = {};
    for (let i = 2; i < argv.length - 1; i += 2) {
        result[argv[i].replace(/^--/, '')] = argv[i + 1];
    }
    return result;
}

let globalRoot = null;
function searchPaths() {
    if (globalRoot === null) {
        try {
            globalRoot = execSync('npm root -g', { encoding: 'utf8' }).trim();
        } catch (e) {
            globalRoot = '';
        }
    }
    return [__dirname, globalRoot].filter(Boolean);
}

function load(name) {
    return require(require.resolve(name, { paths: searchPaths() }));
}

function resolveItems(items) {
    if (!items) return items;
    return items.map(item => {
        if (typeof item === 'string') return require.resolve(item, { paths: searchPaths() });
        if (Array.isArray(item) && typeof item[0] === 'string') {
            return [require.resolve(item[0], { paths: searchPaths() })].concat(item.slice(1));
        }
        return item;
    });
}

function main() {
    const options = args(process.argv);
    for (const required of ['sourceFile', 'configPath', 'transpiledPath', 'mappingPath']) {
        if (!options[required]) {
            console.error('missing --' + required);
            process.exit(2);
        }
    }
    const babel = load('@babel/core');
    const config = JSON.parse(fs.readFileSync(options.configPath, 'utf8'));
    config.presets = resolveItems(config.presets);
    config.plugins = resolveItems(config.plugins) || [];
    config.babelrc = false;
    config.configFile = false;
    config.filename = path.resolve(options.sourceFile);
    const code = fs.readFileSync(options.sourceFile, 'utf8');
    let result;
    try {
        result = babel.transformSync(code, config);
    } catch (e) {
        // Babel's parse errors are SyntaxErrors; the message names the file and position
        console.error((e.name || 'Error') + ': ' + e.message);
        process.exit(1);
    }
    fs.writeFileSync(options.transpiledPath, result.code);
    fs.writeFileSync(options.mappingPath, JSON.stringify(result.map));
}

main();
