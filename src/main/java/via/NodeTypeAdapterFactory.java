/*
 * A Gson factory for fields declared as Expression. On read it buffers each JSON value as a tree,
 * looks up its "node_type" tag in a fixed table and has Gson decode the object as that concrete
 * class. On write it hands the value to the adapter of its runtime class.
 */
package via;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a tree node written by a parser tool as the node class its "node_type" names, so that a plain
 * Gson reads whole trees (DotNetParser does).
 */
public final class NodeTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Maps node_type tags to node classes; a tag with no entry here makes read fail, so a new node
     * kind needs a line below.
     */
    private static final Map<String, Class<? extends Expression>> TYPES = new HashMap<>();

    static {
        TYPES.put("FILE", DirectoryNode.class);
        TYPES.put("CLASS", ClassDeclaration.class);
        TYPES.put("METHOD", MethodNode.class);
        TYPES.put("IDENTIFIER", TextNode.class);
        TYPES.put("METHOD_INVOCATION", MethodInvocation2.class);
        TYPES.put("MEMBER_EXPRESSION", MemberExpression2.class);
        TYPES.put("ASSIGNMENT", BinaryNode.class);
        TYPES.put("RETURN", ReturnStatement.class);
        TYPES.put("LITERAL", StringLiteral2.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the exact Expression type is claimed; returning null for subclasses leaves them to
        // Gson's other adapters, which keeps the lookups below from coming back here.
        if (type.getRawType() != Expression.class) return null;
        TypeAdapter<JsonElement> json = gson.getAdapter(JsonElement.class);
        return (TypeAdapter<T>) new TypeAdapter<Expression>() {
            @Override
            public void write(JsonWriter out, Expression value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Looking up the runtime class rather than Expression writes the subclass's own
                // fields and avoids recursing into this adapter.
                TypeAdapter<Expression> delegate = (TypeAdapter<Expression>) gson.getAdapter(value.getClass());
                delegate.write(out, value);
            }

            @Override
            public Expression read(JsonReader in) throws IOException {
                JsonElement element = json.read(in);
                if (element == null || element.isJsonNull()) return null;
                JsonElement tag = element.getAsJsonObject().get("node_type");
                // For example {"node_type": "METHOD", ...} decodes as MethodNode; a missing or
                // unmapped tag ends in JsonParseException, and a non-object element throws from
                // getAsJsonObject.
                Class<? extends Expression> nodeClass = tag == null ? null : TYPES.get(tag.getAsString());
                if (nodeClass == null) throw new JsonParseException("Unknown node_type " + tag);
                return gson.getAdapter(nodeClass).fromJsonTree(element);
            }
        };
    }
}
