package via;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import lorlerix.analysis.rhino.babel.parser.gson.Mapping;
import lorlerix.analysis.utils.ViaLogger;

/**
 * Visits nodes and sets their line number to the
 * original line taken from the source map.
 *
 */
public final class SourceMapLineMapper implements AstVisitor{
    private Map<Integer, Integer> lineMapping = new HashMap<>();
    private int lineOffset;
    private final ViaLogger logger = ViaLogger.getInstance();

    public SourceMapLineMapper(final TranspileResult root, final File mapFile) {
        // constant offset between the AST lines and the source map lines
        this.lineOffset = 7;
        // Mappings must be loaded before the visit, because visit only reads lineMapping.
        loadMappings(mapFile);
        root.visit(this);
    }

    @SneakyThrows
    private void loadMappings(final File mapFile) {
        final Gson gson = new Gson();
        final JsonReader reader = new JsonReader(new FileReader(mapFile));
        final Mapping[] mappings = gson.fromJson(reader, Mapping[].class);

        for (final Mapping mapping : mappings) {
            final Integer generated = mapping.getGeneratedLine();
            // Only positive generated lines that have an original line are kept; the generated
            // value is unboxed, so a mapping without one fails here.
            if (generated > 0 && mapping.getOriginalLine() != null) {
                if (!hasMapping(generated)) {
                    lineMapping.put(generated, mapping.getOriginalLine());
                }
                // Keeps the largest original line per generated line: 3->10 then 3->8 leaves
                // 3->10, and 3->8 then 3->10 also ends at 10.
                if (mappedLine(generated) < mapping.getOriginalLine()) {
                    lineMapping.put(generated, mapping.getOriginalLine());
                }
            }
        }
        // A failure to close the reader is printed, not propagated.
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean visit(final AstNode node) {
        if (node != null) {
            final int astLine = node.getLineno();
            final int transpiledLine = astLine - lineOffset;
            if (hasMapping(transpiledLine)) {
                final Integer originalLine = mappedLine(transpiledLine);
                node.setLineno(originalLine);
                // A function's j value is shifted and looked up separately from its own line;
                // without a mapping, j keeps its value and only a log line is written.
                if (node instanceof FunctionNode) {
                    final int functionLine = ((FunctionNode) node).j - lineOffset;
                    if (hasMapping(functionLine)) {
                        setLine((FunctionNode) node, mappedLine(functionLine));
                    } else {
                        logger.log("line mapping: error parsing function:" + ((FunctionNode) node).sourceName);
                    }
                }
            } else {
                // unmapped nodes are moved to the start or to the end
                if (node.getLineno() <= lineOffset) {
                    applyLine(node, 0);
                } else {
                    applyLine(node, Integer.MAX_VALUE);
                }
            }
        }
        return true;
    }

    private Integer mappedLine(final int generated) {
        return lineMapping.get(generated);
    }

    private boolean hasMapping(final int generated) {
        return lineMapping.containsKey(generated);
    }

    private void applyLine(final AstNode node, final int newLine) {
        node.setLineno(newLine);
        if (node instanceof FunctionNode) {
            setLine((FunctionNode) node, newLine);
        }
    }

    private void setLine(final FunctionNode node, final int newLine) {
        try {
            // j is written by reflection with access checks turned off; a missing field or denied
            // access is logged, and the node keeps its old j.
            final Field field = FunctionNode.class.getDeclaredField("j");
            field.setAccessible(true);
            field.set(node, newLine);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            logger.log("Error mapping lines, " + node.sourceName);
        }
    }

}
