/*
 * Wraps a parsed version 3 source map and answers position queries in both directions. It maps a
 * transpiled line and column to the original position, and an original line to the set of
 * transpiled lines. The map is parsed once in the constructor, and every query reads that same
 * consumer.
 */
package com.lorlerix.transpiler;

import com.google.debugging.sourcemap.SourceMapConsumerV3;
import com.google.debugging.sourcemap.SourceMapParseException;
import com.google.debugging.sourcemap.proto.Mapping;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class TranspileMapping {

    private final SourceMapConsumerV3 sourceMap;

    /**
     * A parse failure is printed and not rethrown.
     */
    public TranspileMapping(String mapJson){
        sourceMap = new SourceMapConsumerV3();
        try {
            sourceMap.parse(mapJson);
        } catch (SourceMapParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the map has no entry at the given transpiled position; otherwise both line
     * and column come from the original mapping found there.
     */
    public Position getSourcePosition(Position transpiledPosition){
        Mapping.OriginalMapping original = sourceMap.getMappingForLine(transpiledPosition.getLine(), transpiledPosition.getColumn());
        if (original == null) {
            return null;
        }
        return new Position(original.getLineNumber(), original.getColumnPosition());
    }

    public Set<Integer> getTranspiledLines(Path sourcePath, int originalLine){
        Collection<Mapping.OriginalMapping> reverseMapping = sourceMap.getReverseMapping(sourcePath.getFileName().toString(), originalLine, 0);
        return reverseMapping
                .stream().map(Mapping.OriginalMapping::getLineNumber)
                .collect(Collectors.toSet());
    }

    /**
     * Does the same lookup as getSourcePosition but keeps only the line, or returns null when
     * nothing is mapped.
     */
    public Integer getOriginalLine(int transpiledLine, int column){
        Mapping.OriginalMapping mappingForLine = sourceMap.getMappingForLine(transpiledLine, column);
        return mappingForLine == null ? null : mappingForLine.getLineNumber();
    }
}
