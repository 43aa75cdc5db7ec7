'use strict';
// Transpiles one JavaScript module for the engine's parser (ScriptTranspiler):
//   node javaScriptParser.js SOURCE
// writes SOURCE's name with "_transpiled.js" (CommonJS, ES5, which Rhino parses) beside it, and
// "_transpiled.map": the source map as a list of {generatedLine, originalLine}.
const fs = require('fs');
const path = require('path');
const { execSync } = require('child_process');

function load(name) {
    try {
        return require(name);
    } catch (e) {
        return require(path.join(execSync('npm root -g').toString().trim(), name));
    }
}

const BASE64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';

// The generated and original line (1-based) of each segment of a source map's mappings.
function decodeMappings(mappings) {
    const result = [];
    let originalLine = 0;
    mappings.split(';').forEach((line, index) => {
        for (const segment of line.split(',')) {
            if (!segment) continue;
            const values = [];
            let value = 0;
            let shift = 0;
            for (const c of segment) {
                let digit = BASE64.indexOf(c);
                value += (digit & 31) << shift;
                if (digit & 32) {
                    shift += 5;
                } else {
                    values.push(value & 1 ? -(value >> 1) : value >> 1);
                    value = 0;
                    shift = 0;
                }
            }
            if (values.length >= 4) {
                originalLine += values[2];
                result.push({ generatedLine: index + 1, originalLine: originalLine + 1 });
            }
        }
    });
    return result;
}

const source = path.resolve(process.argv[2]);
const base = source.substring(0, source.length - path.extname(source).length);
const babel = load('@babel/core');
const code = fs.readFileSync(source, 'utf8');
const result = babel.transformSync(code, {
    filename: source,
    babelrc: false,
    configFile: false,
    sourceMaps: true,
    sourceType: 'unambiguous',
    retainLines: true,
    presets: [load('@babel/preset-typescript'), [load('@babel/preset-env'), { targets: { ie: '11' }, modules: 'commonjs' }]],
    parserOpts: { allowReturnOutsideFunction: true, plugins: ['jsx'] }
});
fs.writeFileSync(base + '_transpiled.js', result.code);
fs.writeFileSync(base + '_transpiled.map', JSON.stringify(decodeMappings(result.map.mappings)));
