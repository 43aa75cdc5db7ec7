/*
 * Jackson deserializer for NpmPackageJson.workspaces: it reads the whole value as a tree, unwraps
 * an object to its "packages" member and returns the array items as text.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads workspace globs written either as an array or as an object with a "packages" array.
 */
public class WorkspaceDeserializer extends JsonDeserializer<List<String>> {

    @Override
    public List<String> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.getCodec().readTree(parser);
        if (node.isObject()) {
            node = node.get("packages");
        }
        List<String> result = new ArrayList<>();
        // A missing "packages" key or a non-array value, such as a single string, gives an empty
        // list rather than null.
        if (node != null && node.isArray()) {
            // asText also turns non-text items into text, e.g. the number 5 into "5".
            node.forEach(glob -> result.add(glob.asText()));
        }
        return result;
    }
}
