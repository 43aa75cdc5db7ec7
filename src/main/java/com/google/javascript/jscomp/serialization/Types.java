/*
 * Builds the protobuf file descriptor for the type-pool messages once, when the class initializes,
 * and exposes it together with a descriptor and field accessor table for each message. The static
 * block parses the serialized descriptor first. It then looks up each top-level message by its
 * position and pairs it with the accessor names used for reflection. Nested message descriptors
 * are read from their parent's descriptor, which must already be assigned. getDescriptor returns
 * the parsed file, and the package-visible fields let other classes of this package reach each
 * message's descriptor and table.
 */
package com.google.javascript.jscomp.serialization;

public final class Types {
  /**
   * The private constructor prevents instances; every member is static and is reached through the
   * class.
   */
  private Types() {
  }

  /**
   * Adds nothing to the given registry and does not read the argument, so a call has no effect.
   */
  public static void registerAllExtensions(com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public static void registerAllExtensions(com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the ExtensionRegistryLite overload; without it the call would resolve to
    // this same method and recurse forever. Since ExtensionRegistry extends ExtensionRegistryLite,
    // both overloads end in the same empty body.
    registerAllExtensions((com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  public static com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    // Returns the descriptor assigned in the static block below. That block runs during class
    // initialization, before any outside caller can reach this method, so the result is already
    // built.
    return descriptor;
  }
  /**
   * Assigned once in the static block; nothing else in this class writes it.
   */
  private static com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  /**
   * Each Descriptor field is followed by a FieldAccessorTable field for the same message, and the
   * static block fills them in that paired order.
   */
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypePool_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypePool_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypePool_DebugInfo_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypePool_DebugInfo_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypePool_DebugInfo_Mismatch_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypePointer_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypePointer_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_SubtypingEdge_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_SubtypingEdge_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_UnionTypeProto_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_UnionTypeProto_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_ObjectTypeProto_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_ObjectTypeProto_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_ObjectTypeProto_DebugInfo_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypeProto_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypeProto_fieldAccessorTable;
  static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
    internal_static_jscomp_TypePoolList_descriptor;
  static final 
    com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_jscomp_TypePoolList_fieldAccessorTable;

  static {
    // internalBuildGeneratedFileFrom turns these concatenated literals back into bytes and parses
    // them, so changing any literal changes or breaks every descriptor looked up below.
    java.lang.String[] descriptorData = {
      "\n5src/com/google/javascript/rhino/typed_" +
      "ast/types.proto\022\006jscomp\"\242\002\n\010TypePool\022\037\n\004t" +
      "ype\030\001 \003(\0132\021.jscomp.TypeProto\0223\n\024disambig" +
      "uation_edges\030\002 \003(\0132\025.jscomp.SubtypingEdg" +
      "e\022.\n\ndebug_info\030\003 \001(\0132\032.jscomp.TypePool." +
      "DebugInfo\032\217\001\n\tDebugInfo\0225\n\010mismatch\030\001 \003(" +
      "\0132#.jscomp.TypePool.DebugInfo.Mismatch\032K" +
      "\n\010Mismatch\022\022\n\nsource_ref\030\001 \001(\t\022+\n\016involv" +
      "ed_color\030\002 \003(\0132\023.jscomp.TypePointer\"\"\n\013T" +
      "ypePointer\022\023\n\013pool_offset\030\001 \001(\005\"]\n\rSubt" +
      "ypingEdge\022$\n\007subtype\030\001 \001(\0132\023.jscomp.Type" +
      "Pointer\022&\n\tsupertype\030\002 \001(\0132\023.jscomp.Type" +
      "Pointer\";\n\016UnionTypeProto\022)\n\014union_membe" +
      "r\030\001 \003(\0132\023.jscomp.TypePointer\"\323\002\n\017ObjectT" +
      "ypeProto\022\027\n\017is_invalidating\030\002 \001(\010\022\014\n\004uui" +
      "d\030\003 \001(\014\022%\n\035properties_keep_original_name\030" +
      "\004 \001(\010\022*\n\rinstance_type\030\005 \003(\0132\023.jscomp.Ty" +
      "pePointer\022&\n\tprototype\030\006 \003(\0132\023.jscomp.Ty" +
      "pePointer\022\032\n\022marked_constructor\030\007 \001(\010\022\024\n" +
      "\014own_property\030\010 \003(\005\022\026\n\016closure_assert\030\t " +
      "\001(\010\0225\n\ndebug_info\030\017 \001(\0132!.jscomp.ObjectT" +
      "ypeProto.DebugInfo\032\035\n\tDebugInfo\022\020\n\btypen" +
      "ame\030\001 \003(\t\"g\n\tTypeProto\022)\n\006object\030\002 \001(\0132\027." +
      "jscomp.ObjectTypeProtoH\000\022\'\n\005union\030\004 \001(\0132" +
      "\026.jscomp.UnionTypeProtoH\000B\006\n\004kind\"3\n\014Typ" +
      "ePoolList\022#\n\ttype_pool\030\001 \003(\0132\020.jscomp.Ty" +
      "pePool*\236\001\n\rPrimitiveType\022\020\n\014UNKNOWN_TYPE" +
      "\020\000\022\020\n\014BOOLEAN_TYPE\020\001\022\017\n\013STRING_TYPE\020\002\022\017\n" +
      "\013NUMBER_TYPE\020\003\022\025\n\021NULL_OR_VOID_TYPE\020\004\022\017\n" +
      "\013SYMBOL_TYPE\020\005\022\017\n\013BIGINT_TYPE\020\006\022\016\n\nTOP_O" +
      "BJECT\020\007B.\n*com.google.javascript.jscomp." +
      "serializationP\001b\006proto3"
    };
    // The empty dependency array means the parsed file is resolved without importing any other
    // file. If parsing throws, class initialization fails and no member of this class becomes
    // usable.
    descriptor = com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // getDescriptor already works here because the line above assigned the field. The index is the
    // message's position among the file's top-level messages: TypePool is 0, and the later lookups
    // use 1 through 6.
    internal_static_jscomp_TypePool_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are camel-case field names, one per field in the descriptor's field order. When
    // the table is later bound to the message and builder classes, it derives getter and setter
    // method names from them, so a misspelled or reordered name breaks reflective access to
    // TypePool.
    internal_static_jscomp_TypePool_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypePool_descriptor,
        new java.lang.String[] { "Type", "DisambiguationEdges", "DebugInfo", });
    // Nested types come from the parent descriptor, so this step must run after the TypePool
    // descriptor is assigned. Index 0 is TypePool's first nested message.
    internal_static_jscomp_TypePool_DebugInfo_descriptor =
      internal_static_jscomp_TypePool_descriptor.getNestedTypes().get(0);
    internal_static_jscomp_TypePool_DebugInfo_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypePool_DebugInfo_descriptor,
        new java.lang.String[] { "Mismatch", });
    // Mismatch sits one level deeper, inside DebugInfo, so it depends on both assignments before
    // it.
    internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor =
      internal_static_jscomp_TypePool_DebugInfo_descriptor.getNestedTypes().get(0);
    internal_static_jscomp_TypePool_DebugInfo_Mismatch_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor,
        new java.lang.String[] { "SourceRef", "InvolvedColor", });
    // Top-level index 1: TypePointer follows TypePool in the file.
    internal_static_jscomp_TypePointer_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // A single name, because this message has a single field.
    internal_static_jscomp_TypePointer_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypePointer_descriptor,
        new java.lang.String[] { "PoolOffset", });
    // Index 2; the two names in the table that follows match the subtype and supertype fields in
    // order.
    internal_static_jscomp_SubtypingEdge_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_jscomp_SubtypingEdge_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_SubtypingEdge_descriptor,
        new java.lang.String[] { "Subtype", "Supertype", });
    // Index 3; UnionTypeProto has one field, so its table lists one name.
    internal_static_jscomp_UnionTypeProto_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_jscomp_UnionTypeProto_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_UnionTypeProto_descriptor,
        new java.lang.String[] { "UnionMember", });
    internal_static_jscomp_ObjectTypeProto_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Nine names for ObjectTypeProto, one per field, listed in the descriptor's field order, which
    // is the order the table binds them in.
    internal_static_jscomp_ObjectTypeProto_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_ObjectTypeProto_descriptor,
        new java.lang.String[] { "IsInvalidating", "Uuid", "PropertiesKeepOriginalName", "InstanceType", "Prototype", "MarkedConstructor", "OwnProperty", "ClosureAssert", "DebugInfo", });
    // Read from the ObjectTypeProto descriptor assigned just above; index 0 is its first nested
    // message.
    internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor =
      internal_static_jscomp_ObjectTypeProto_descriptor.getNestedTypes().get(0);
    internal_static_jscomp_ObjectTypeProto_DebugInfo_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor,
        new java.lang.String[] { "Typename", });
    // Index 5, after ObjectTypeProto at 4, keeping the top-level lookups in declaration order.
    internal_static_jscomp_TypeProto_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // Three names for two fields: after Object and Union comes Kind, the name of the oneof holding
    // both, which the table uses for the accessor that reports which case is set.
    internal_static_jscomp_TypeProto_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypeProto_descriptor,
        new java.lang.String[] { "Object", "Union", "Kind", });
    // Index 6 is the last top-level lookup; it reads no nested types.
    internal_static_jscomp_TypePoolList_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // A single name, TypePool, for TypePoolList's one field.
    internal_static_jscomp_TypePoolList_fieldAccessorTable = new
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_jscomp_TypePoolList_descriptor,
        new java.lang.String[] { "TypePool", });
  }

}
