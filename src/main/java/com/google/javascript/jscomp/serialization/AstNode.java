package com.google.javascript.jscomp.serialization;

/**
 * A node in an AST.
 *
 * <p>This is somewhat similar to the original Node class, but omits some properties and stores them
 * elsewhere, and represents lines/columns in a fancier way.
 *
 * <p>We don't serialize newlines and changed scope.
 */
public final class AstNode extends com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.AstNode)
    AstNodeOrBuilder {
private static final long serialVersionUID = 0L;
  // Use AstNode.newBuilder() to construct.
  private AstNode(com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * The default state: kind 0, no children, no properties, no oneof value. DEFAULT_INSTANCE is
   * built from this.
   */
  private AstNode() {
    kind_ = 0;
    child_ = java.util.Collections.emptyList();
    booleanProperty_ = java.util.Collections.emptyList();
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected java.lang.Object newInstance(
      UnusedPrivateParameter unused) {
    return new AstNode();
  }

  @java.lang.Override
  public final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private AstNode(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    this();
    // The registry must be non-null even though this message declares no extensions.
    if (extensionRegistry == null) {
      throw new java.lang.NullPointerException();
    }
    // Tracks which repeated lists this parse has already made mutable. It is local because the
    // flags only matter until the finally block freezes the lists.
    int mutable_bitField0_ = 0;
    com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 8 is field 1 with wire type 0. The raw number is stored even when NodeKind has no
          // constant for it, so unknown kinds survive a round trip and getKind() reports them as
          // UNRECOGNIZED.
          case 8: {
            int rawValue = input.readEnum();

            kind_ = rawValue;
            break;
          }
          case 18: {
            // Bit 0x00000001 plays the same role for child_. Without it, the first child would be
            // added to the immutable empty list and throw.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              child_ = new java.util.ArrayList<com.google.javascript.jscomp.serialization.AstNode>();
              mutable_bitField0_ |= 0x00000001;
            }
            child_.add(
                input.readMessage(com.google.javascript.jscomp.serialization.AstNode.parser(), extensionRegistry));
            break;
          }
          // Tag 24 is field 3 with wire type 0. Setting valueCase_ here makes the last oneof
          // member on the wire the one that wins.
          case 24: {
            valueCase_ = 3;
            value_ = input.readUInt32();
            break;
          }
          // Tag 33 is field 4 with wire type 1, a fixed 64-bit double. Reading it switches the
          // value oneof to DOUBLE_VALUE and drops any earlier oneof value.
          case 33: {
            valueCase_ = 4;
            value_ = input.readDouble();
            break;
          }
          // Tags 40 and 48 use zigzag sint32, so small negative offsets from the parent stay short
          // on the wire. For example, -1 encodes as 1 and 1 encodes as 2.
          case 40: {

            relativeLine_ = input.readSInt32();
            break;
          }
          case 48: {

            relativeColumn_ = input.readSInt32();
            break;
          }
          // A repeated jsdoc field merges into what was already read, so split occurrences on the
          // wire combine into one message.
          case 58: {
            com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder subBuilder = null;
            if (jsdoc_ != null) {
              subBuilder = jsdoc_.toBuilder();
            }
            jsdoc_ = input.readMessage(com.google.javascript.jscomp.serialization.OptimizationJsdoc.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(jsdoc_);
              jsdoc_ = subBuilder.buildPartial();
            }

            break;
          }
          // If template_string_value appears more than once while it is already the active oneof
          // member, the new message is merged into the earlier one rather than replacing it.
          // valueCase_ is set only after the read, so the check above still sees the previous
          // case.
          case 66: {
            com.google.javascript.jscomp.serialization.TemplateStringValue.Builder subBuilder = null;
            if (valueCase_ == 8) {
              subBuilder = ((com.google.javascript.jscomp.serialization.TemplateStringValue) value_).toBuilder();
            }
            value_ =
                input.readMessage(com.google.javascript.jscomp.serialization.TemplateStringValue.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((com.google.javascript.jscomp.serialization.TemplateStringValue) value_);
              value_ = subBuilder.buildPartial();
            }
            valueCase_ = 8;
            break;
          }
          case 72: {

            originalNamePointer_ = input.readUInt32();
            break;
          }
          // Tag 112 is field 14 with wire type 0 (14 << 3 | 0), a single unpacked enum value. The
          // packed and unpacked forms both append to the same list, so a reader accepts either
          // encoding.
          case 112: {
            int rawValue = input.readEnum();
              // Bit 0x00000002 records that booleanProperty_ has been replaced by a private
              // ArrayList. The first value swaps out the shared empty list, so nothing is ever
              // added to Collections.emptyList().
              if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                booleanProperty_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              booleanProperty_.add(rawValue);
            break;
          }
          // Tag 114 is field 14 with wire type 2 (14 << 3 | 2), the packed form of
          // boolean_property: one varint length, then the enum values back to back. The limit
          // keeps the inner loop from reading past that length.
          case 114: {
            int length = input.readRawVarint32();
            int oldLimit = input.pushLimit(length);
            while(input.getBytesUntilLimit() > 0) {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                booleanProperty_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              booleanProperty_.add(rawValue);
            }
            input.popLimit(oldLimit);
            break;
          }
          // Repeated type fields merge the same way jsdoc does.
          case 122: {
            com.google.javascript.jscomp.serialization.TypePointer.Builder subBuilder = null;
            if (type_ != null) {
              subBuilder = type_.toBuilder();
            }
            type_ = input.readMessage(com.google.javascript.jscomp.serialization.TypePointer.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(type_);
              type_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 128 is field 16 with wire type 0 (16 << 3). It needs a two-byte tag, unlike fields
          // 1 to 15.
          case 128: {

            sourceFile_ = input.readUInt32();
            break;
          }
          // Any other tag is kept in unknownFields so it is written back out unchanged. A false
          // return means an end-group tag, which ends this message.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException e) {
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        child_ = java.util.Collections.unmodifiableList(child_);
      }
      if (((mutable_bitField0_ & 0x00000002) != 0)) {
        booleanProperty_ = java.util.Collections.unmodifiableList(booleanProperty_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return TypedAstOuterClass.internal_static_jscomp_AstNode_descriptor;
  }

  @java.lang.Override
  protected com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return TypedAstOuterClass.internal_static_jscomp_AstNode_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.google.javascript.jscomp.serialization.AstNode.class, com.google.javascript.jscomp.serialization.AstNode.Builder.class);
  }

  private int valueCase_ = 0;
  private java.lang.Object value_;
  /**
   * <pre>
   * What value this node represents
   * </pre>
   *
   * Protobuf enum {@code com.google.javascript.jscomp.serialization.AstNode.ValueCase}
   */
  public enum ValueCase
      implements com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.EnumLite,
          com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
    STRING_VALUE_POINTER(3),
    DOUBLE_VALUE(4),
    TEMPLATE_STRING_VALUE(8),
    VALUE_NOT_SET(0);
    private final int value;
    private ValueCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static ValueCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers outside the oneof. getValueCase relies on valueCase_ only ever
     * holding 0, 3, 4 or 8.
     */
    public static ValueCase forNumber(int value) {
      switch (value) {
        case 3: return STRING_VALUE_POINTER;
        case 4: return DOUBLE_VALUE;
        case 8: return TEMPLATE_STRING_VALUE;
        case 0: return VALUE_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public ValueCase
  getValueCase() {
    return ValueCase.forNumber(
        valueCase_);
  }

  public static final int KIND_FIELD_NUMBER = 1;
  private int kind_;
  /**
   * <pre>
   * General node properties
   * </pre>
   *
   * <code>.jscomp.NodeKind kind = 1;</code>
   * @return The enum numeric value on the wire for kind.
   */
  @java.lang.Override public int getKindValue() {
    return kind_;
  }
  /**
   * <pre>
   * General node properties
   * </pre>
   *
   * <code>.jscomp.NodeKind kind = 1;</code>
   * @return The kind.
   */
  @java.lang.Override public com.google.javascript.jscomp.serialization.NodeKind getKind() {
    // Numbers with no NodeKind constant come back as UNRECOGNIZED, while getKindValue still
    // returns the raw number.
    @SuppressWarnings("deprecation")
    com.google.javascript.jscomp.serialization.NodeKind result = com.google.javascript.jscomp.serialization.NodeKind.valueOf(kind_);
    return result == null ? com.google.javascript.jscomp.serialization.NodeKind.UNRECOGNIZED : result;
  }

  public static final int CHILD_FIELD_NUMBER = 2;
  private java.util.List<com.google.javascript.jscomp.serialization.AstNode> child_;
  /**
   * <code>repeated .jscomp.AstNode child = 2;</code>
   */
  @java.lang.Override
  public java.util.List<com.google.javascript.jscomp.serialization.AstNode> getChildList() {
    return child_;
  }
  /**
   * <code>repeated .jscomp.AstNode child = 2;</code>
   */
  @java.lang.Override
  public java.util.List<? extends com.google.javascript.jscomp.serialization.AstNodeOrBuilder>
      getChildOrBuilderList() {
    return child_;
  }
  /**
   * <code>repeated .jscomp.AstNode child = 2;</code>
   */
  @java.lang.Override
  public int getChildCount() {
    return child_.size();
  }
  /**
   * <code>repeated .jscomp.AstNode child = 2;</code>
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.AstNode getChild(int index) {
    return child_.get(index);
  }
  /**
   * <code>repeated .jscomp.AstNode child = 2;</code>
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.AstNodeOrBuilder getChildOrBuilder(
      int index) {
    return child_.get(index);
  }

  public static final int STRING_VALUE_POINTER_FIELD_NUMBER = 3;
  /**
   * <pre>
   * Index into the string table
   * </pre>
   *
   * <code>uint32 string_value_pointer = 3;</code>
   * @return The stringValuePointer.
   */
  @java.lang.Override
  public int getStringValuePointer() {
    // Reads 0 whenever another case, or no case, is active. Check getValueCase() to tell an unset
    // value from index 0.
    if (valueCase_ == 3) {
      return (java.lang.Integer) value_;
    }
    return 0;
  }

  public static final int DOUBLE_VALUE_FIELD_NUMBER = 4;
  /**
   * <code>double double_value = 4;</code>
   * @return The doubleValue.
   */
  @java.lang.Override
  public double getDoubleValue() {
    if (valueCase_ == 4) {
      return (java.lang.Double) value_;
    }
    return 0D;
  }

  public static final int TEMPLATE_STRING_VALUE_FIELD_NUMBER = 8;
  /**
   * <pre>
   * This value has changed from the original node value
   * </pre>
   *
   * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
   * @return Whether the templateStringValue field is set.
   */
  @java.lang.Override
  public boolean hasTemplateStringValue() {
    return valueCase_ == 8;
  }
  /**
   * <pre>
   * This value has changed from the original node value
   * </pre>
   *
   * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
   * @return The templateStringValue.
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.TemplateStringValue getTemplateStringValue() {
    // When unset, this returns the shared default instance, not null. Use hasTemplateStringValue()
    // to tell the two apart.
    if (valueCase_ == 8) {
       return (com.google.javascript.jscomp.serialization.TemplateStringValue) value_;
    }
    return com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
  }
  /**
   * <pre>
   * This value has changed from the original node value
   * </pre>
   *
   * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.TemplateStringValueOrBuilder getTemplateStringValueOrBuilder() {
    if (valueCase_ == 8) {
       return (com.google.javascript.jscomp.serialization.TemplateStringValue) value_;
    }
    return com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
  }

  public static final int RELATIVE_LINE_FIELD_NUMBER = 5;
  private int relativeLine_;
  /**
   * <pre>
   * source positions are relative to their parent. This food chain continues
   * until we reach the root node (in TypedAst.get_file())
   * </pre>
   *
   * <code>sint32 relative_line = 5;</code>
   * @return The relativeLine.
   */
  @java.lang.Override
  public int getRelativeLine() {
    return relativeLine_;
  }

  public static final int RELATIVE_COLUMN_FIELD_NUMBER = 6;
  private int relativeColumn_;
  /**
   * <code>sint32 relative_column = 6;</code>
   * @return The relativeColumn.
   */
  @java.lang.Override
  public int getRelativeColumn() {
    return relativeColumn_;
  }

  public static final int JSDOC_FIELD_NUMBER = 7;
  private com.google.javascript.jscomp.serialization.OptimizationJsdoc jsdoc_;
  /**
   * <pre>
   * stores a minimal representation of jsdoc info useful for optimizations
   * </pre>
   *
   * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
   * @return Whether the jsdoc field is set.
   */
  @java.lang.Override
  public boolean hasJsdoc() {
    return jsdoc_ != null;
  }
  /**
   * <pre>
   * stores a minimal representation of jsdoc info useful for optimizations
   * </pre>
   *
   * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
   * @return The jsdoc.
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.OptimizationJsdoc getJsdoc() {
    return jsdoc_ == null ? com.google.javascript.jscomp.serialization.OptimizationJsdoc.getDefaultInstance() : jsdoc_;
  }
  /**
   * <pre>
   * stores a minimal representation of jsdoc info useful for optimizations
   * </pre>
   *
   * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.OptimizationJsdocOrBuilder getJsdocOrBuilder() {
    return getJsdoc();
  }

  public static final int ORIGINAL_NAME_POINTER_FIELD_NUMBER = 9;
  private int originalNamePointer_;
  /**
   * <pre>
   * We store the name of a node separately from its string value in order to
   * preserve the original name for NAMEs if they have been renamed during
   * optimizations.
   * </pre>
   *
   * <code>uint32 original_name_pointer = 9;</code>
   * @return The originalNamePointer.
   */
  @java.lang.Override
  public int getOriginalNamePointer() {
    return originalNamePointer_;
  }

  public static final int BOOLEAN_PROPERTY_FIELD_NUMBER = 14;
  private java.util.List<java.lang.Integer> booleanProperty_;
  private static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.ListAdapter.Converter<
      java.lang.Integer, com.google.javascript.jscomp.serialization.NodeProperty> booleanProperty_converter_ =
          new com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.ListAdapter.Converter<
              java.lang.Integer, com.google.javascript.jscomp.serialization.NodeProperty>() {
            // Maps numbers that have no NodeProperty constant to UNRECOGNIZED instead of null, so
            // the list view never contains null.
            public com.google.javascript.jscomp.serialization.NodeProperty convert(java.lang.Integer from) {
              @SuppressWarnings("deprecation")
              com.google.javascript.jscomp.serialization.NodeProperty result = com.google.javascript.jscomp.serialization.NodeProperty.valueOf(from);
              return result == null ? com.google.javascript.jscomp.serialization.NodeProperty.UNRECOGNIZED : result;
            }
          };
  /**
   * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
   * @return A list containing the booleanProperty.
   */
  @java.lang.Override
  public java.util.List<com.google.javascript.jscomp.serialization.NodeProperty> getBooleanPropertyList() {
    return new com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.ListAdapter<
        java.lang.Integer, com.google.javascript.jscomp.serialization.NodeProperty>(booleanProperty_, booleanProperty_converter_);
  }
  /**
   * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
   * @return The count of booleanProperty.
   */
  @java.lang.Override
  public int getBooleanPropertyCount() {
    return booleanProperty_.size();
  }
  /**
   * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
   * @param index The index of the element to return.
   * @return The booleanProperty at the given index.
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.NodeProperty getBooleanProperty(int index) {
    return booleanProperty_converter_.convert(booleanProperty_.get(index));
  }
  /**
   * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
   * @return A list containing the enum numeric values on the wire for booleanProperty.
   */
  @java.lang.Override
  public java.util.List<java.lang.Integer>
  getBooleanPropertyValueList() {
    return booleanProperty_;
  }
  /**
   * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
   * @param index The index of the value to return.
   * @return The enum numeric value on the wire of booleanProperty at the given index.
   */
  @java.lang.Override
  public int getBooleanPropertyValue(int index) {
    return booleanProperty_.get(index);
  }
  private int booleanPropertyMemoizedSerializedSize;

  public static final int TYPE_FIELD_NUMBER = 15;
  private com.google.javascript.jscomp.serialization.TypePointer type_;
  /**
   * <pre>
   * type pool pointer for this node if it has one
   * </pre>
   *
   * <code>.jscomp.TypePointer type = 15;</code>
   * @return Whether the type field is set.
   */
  @java.lang.Override
  public boolean hasType() {
    return type_ != null;
  }
  /**
   * <pre>
   * type pool pointer for this node if it has one
   * </pre>
   *
   * <code>.jscomp.TypePointer type = 15;</code>
   * @return The type.
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.TypePointer getType() {
    return type_ == null ? com.google.javascript.jscomp.serialization.TypePointer.getDefaultInstance() : type_;
  }
  /**
   * <pre>
   * type pool pointer for this node if it has one
   * </pre>
   *
   * <code>.jscomp.TypePointer type = 15;</code>
   */
  @java.lang.Override
  public com.google.javascript.jscomp.serialization.TypePointerOrBuilder getTypeOrBuilder() {
    return getType();
  }

  public static final int SOURCE_FILE_FIELD_NUMBER = 16;
  private int sourceFile_;
  /**
   * <pre>
   * Index of source file in typed_ast.source_files
   * </pre>
   *
   * <code>uint32 source_file = 16;</code>
   * @return The sourceFile.
   */
  @java.lang.Override
  public int getSourceFile() {
    return sourceFile_;
  }

  /**
   * -1 means not yet computed. With no required fields the answer is always true once computed.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Nothing is checked before the result is cached, because no field is required.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Fills booleanPropertyMemoizedSerializedSize, which the packed length prefix below depends
    // on. Writing before sizing would emit a stale or zero length.
    getSerializedSize();
    // Fields holding their default value (0, an unset enum, a null message) are left off the wire,
    // so a default is indistinguishable from absent after a round trip.
    if (kind_ != com.google.javascript.jscomp.serialization.NodeKind.NODE_KIND_UNSPECIFIED.getNumber()) {
      output.writeEnum(1, kind_);
    }
    for (int i = 0; i < child_.size(); i++) {
      output.writeMessage(2, child_.get(i));
    }
    // At most one of fields 3, 4 and 8 is written, whichever valueCase_ selects. A pointer of 0 is
    // still written here because its presence is carried by the case, not by the value.
    if (valueCase_ == 3) {
      output.writeUInt32(
          3, (int)((java.lang.Integer) value_));
    }
    if (valueCase_ == 4) {
      output.writeDouble(
          4, (double)((java.lang.Double) value_));
    }
    if (relativeLine_ != 0) {
      output.writeSInt32(5, relativeLine_);
    }
    if (relativeColumn_ != 0) {
      output.writeSInt32(6, relativeColumn_);
    }
    if (jsdoc_ != null) {
      output.writeMessage(7, getJsdoc());
    }
    if (valueCase_ == 8) {
      output.writeMessage(8, (com.google.javascript.jscomp.serialization.TemplateStringValue) value_);
    }
    if (originalNamePointer_ != 0) {
      output.writeUInt32(9, originalNamePointer_);
    }
    // Packed encoding: tag 114, then the byte length of the values, then each value with no tag.
    // An empty list writes nothing at all, not even a zero length.
    if (getBooleanPropertyList().size() > 0) {
      output.writeUInt32NoTag(114);
      output.writeUInt32NoTag(booleanPropertyMemoizedSerializedSize);
    }
    // Values are written with no tag because the tag and length were already emitted above. The
    // list order is kept on the wire.
    for (int i = 0; i < booleanProperty_.size(); i++) {
      output.writeEnumNoTag(booleanProperty_.get(i));
    }
    if (type_ != null) {
      output.writeMessage(15, getType());
    }
    if (sourceFile_ != 0) {
      output.writeUInt32(16, sourceFile_);
    }
    // Unknown fields go last. Their byte order relative to the known fields is not preserved.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. The message is immutable, so the first computed size is reused
    // for every later call.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (kind_ != com.google.javascript.jscomp.serialization.NodeKind.NODE_KIND_UNSPECIFIED.getNumber()) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeEnumSize(1, kind_);
    }
    for (int i = 0; i < child_.size(); i++) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, child_.get(i));
    }
    if (valueCase_ == 3) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeUInt32Size(
            3, (int)((java.lang.Integer) value_));
    }
    if (valueCase_ == 4) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeDoubleSize(
            4, (double)((java.lang.Double) value_));
    }
    if (relativeLine_ != 0) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeSInt32Size(5, relativeLine_);
    }
    if (relativeColumn_ != 0) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeSInt32Size(6, relativeColumn_);
    }
    if (jsdoc_ != null) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(7, getJsdoc());
    }
    if (valueCase_ == 8) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(8, (com.google.javascript.jscomp.serialization.TemplateStringValue) value_);
    }
    if (originalNamePointer_ != 0) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeUInt32Size(9, originalNamePointer_);
    }
    {
      // dataSize counts only the value bytes. The extra 1 is the one-byte tag 114, and the length
      // varint is added on top. For example, three values under 128 give dataSize 3, and the field
      // totals 1 + 1 + 3 = 5 bytes.
      int dataSize = 0;
      for (int i = 0; i < booleanProperty_.size(); i++) {
        dataSize += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
          .computeEnumSizeNoTag(booleanProperty_.get(i));
      }
      size += dataSize;
      if (!getBooleanPropertyList().isEmpty()) {
        size += 1;
        size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }
      // This is stored for writeTo even when the list is empty, in which case it is 0 and unused.
      booleanPropertyMemoizedSerializedSize = dataSize;
    }
    if (type_ != null) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, getType());
    }
    if (sourceFile_ != 0) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeUInt32Size(16, sourceFile_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.google.javascript.jscomp.serialization.AstNode)) {
      return super.equals(obj);
    }
    com.google.javascript.jscomp.serialization.AstNode other = (com.google.javascript.jscomp.serialization.AstNode) obj;

    if (kind_ != other.kind_) return false;
    if (!getChildList()
        .equals(other.getChildList())) return false;
    if (getRelativeLine()
        != other.getRelativeLine()) return false;
    if (getRelativeColumn()
        != other.getRelativeColumn()) return false;
    if (hasJsdoc() != other.hasJsdoc()) return false;
    if (hasJsdoc()) {
      if (!getJsdoc()
          .equals(other.getJsdoc())) return false;
    }
    if (getOriginalNamePointer()
        != other.getOriginalNamePointer()) return false;
    // The raw integers are compared, so unrecognized property numbers count toward equality.
    if (!booleanProperty_.equals(other.booleanProperty_)) return false;
    if (hasType() != other.hasType()) return false;
    if (hasType()) {
      if (!getType()
          .equals(other.getType())) return false;
    }
    if (getSourceFile()
        != other.getSourceFile()) return false;
    // The oneof cases are compared first. Two nodes whose value is 0 under different cases, or
    // under no case, are therefore unequal.
    if (!getValueCase().equals(other.getValueCase())) return false;
    switch (valueCase_) {
      case 3:
        if (getStringValuePointer()
            != other.getStringValuePointer()) return false;
        break;
      case 4:
        // Doubles are compared by bit pattern, so NaN equals an identical NaN, and 0.0 and -0.0
        // are unequal. hashCode uses the same bits so the two stay consistent.
        if (java.lang.Double.doubleToLongBits(getDoubleValue())
            != java.lang.Double.doubleToLongBits(
                other.getDoubleValue())) return false;
        break;
      case 8:
        if (!getTemplateStringValue()
            .equals(other.getTemplateStringValue())) return false;
        break;
      case 0:
      default:
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A hash of 0 is treated as not yet computed. A node whose hash really is 0 is recomputed on
    // every call, but the result is still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + KIND_FIELD_NUMBER;
    hash = (53 * hash) + kind_;
    // Empty repeated fields and unset messages add nothing to the hash. This matches equals, which
    // treats them as absent.
    if (getChildCount() > 0) {
      hash = (37 * hash) + CHILD_FIELD_NUMBER;
      hash = (53 * hash) + getChildList().hashCode();
    }
    hash = (37 * hash) + RELATIVE_LINE_FIELD_NUMBER;
    hash = (53 * hash) + getRelativeLine();
    hash = (37 * hash) + RELATIVE_COLUMN_FIELD_NUMBER;
    hash = (53 * hash) + getRelativeColumn();
    if (hasJsdoc()) {
      hash = (37 * hash) + JSDOC_FIELD_NUMBER;
      hash = (53 * hash) + getJsdoc().hashCode();
    }
    hash = (37 * hash) + ORIGINAL_NAME_POINTER_FIELD_NUMBER;
    hash = (53 * hash) + getOriginalNamePointer();
    if (getBooleanPropertyCount() > 0) {
      hash = (37 * hash) + BOOLEAN_PROPERTY_FIELD_NUMBER;
      hash = (53 * hash) + booleanProperty_.hashCode();
    }
    if (hasType()) {
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getType().hashCode();
    }
    hash = (37 * hash) + SOURCE_FILE_FIELD_NUMBER;
    hash = (53 * hash) + getSourceFile();
    switch (valueCase_) {
      case 3:
        hash = (37 * hash) + STRING_VALUE_POINTER_FIELD_NUMBER;
        hash = (53 * hash) + getStringValuePointer();
        break;
      case 4:
        hash = (37 * hash) + DOUBLE_VALUE_FIELD_NUMBER;
        hash = (53 * hash) + com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.hashLong(
            java.lang.Double.doubleToLongBits(getDoubleValue()));
        break;
      case 8:
        hash = (37 * hash) + TEMPLATE_STRING_VALUE_FIELD_NUMBER;
        hash = (53 * hash) + getTemplateStringValue().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      java.nio.ByteBuffer data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(byte[] data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      byte[] data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      java.io.InputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, so several nodes can be read in turn from one stream.
   */
  public static com.google.javascript.jscomp.serialization.AstNode parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseDelimitedFrom(
      java.io.InputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.google.javascript.jscomp.serialization.AstNode parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.google.javascript.jscomp.serialization.AstNode prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance yields a fresh builder without a merge, since merging it would change
    // nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * A node in an AST.
   * This is somewhat similar to the original Node class, but omits some
   * properties and stores them elsewhere, and represents lines/columns in a
   * fancier way.
   * We don't serialize newlines and changed scope.
   * </pre>
   *
   * Protobuf type {@code com.google.javascript.jscomp.serialization.AstNode}
   */
  public static final class Builder extends
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.AstNode)
      com.google.javascript.jscomp.serialization.AstNodeOrBuilder {
    public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return TypedAstOuterClass.internal_static_jscomp_AstNode_descriptor;
    }

    @java.lang.Override
    protected com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TypedAstOuterClass.internal_static_jscomp_AstNode_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.google.javascript.jscomp.serialization.AstNode.class, com.google.javascript.jscomp.serialization.AstNode.Builder.class);
    }

    // Construct using com.google.javascript.jscomp.serialization.AstNode.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getChildFieldBuilder();
      }
    }
    /**
     * Resets every field to its default and drops the sub-builders, so the next access starts from
     * defaults.
     */
    @java.lang.Override
    public Builder clear() {
      super.clear();
      kind_ = 0;

      if (childBuilder_ == null) {
        child_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        childBuilder_.clear();
      }
      relativeLine_ = 0;

      relativeColumn_ = 0;

      if (jsdocBuilder_ == null) {
        jsdoc_ = null;
      } else {
        jsdoc_ = null;
        jsdocBuilder_ = null;
      }
      originalNamePointer_ = 0;

      booleanProperty_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      if (typeBuilder_ == null) {
        type_ = null;
      } else {
        type_ = null;
        typeBuilder_ = null;
      }
      sourceFile_ = 0;

      valueCase_ = 0;
      value_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return TypedAstOuterClass.internal_static_jscomp_AstNode_descriptor;
    }

    @java.lang.Override
    public com.google.javascript.jscomp.serialization.AstNode getDefaultInstanceForType() {
      return com.google.javascript.jscomp.serialization.AstNode.getDefaultInstance();
    }

    @java.lang.Override
    public com.google.javascript.jscomp.serialization.AstNode build() {
      com.google.javascript.jscomp.serialization.AstNode result = buildPartial();
      // This never throws, because isInitialized is always true; this message has no required
      // fields.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.google.javascript.jscomp.serialization.AstNode buildPartial() {
      // The message takes the builder's list objects directly. The lists are frozen first and the
      // mutable bits cleared, so later builder edits copy instead of changing the built message.
      com.google.javascript.jscomp.serialization.AstNode result = new com.google.javascript.jscomp.serialization.AstNode(this);
      int from_bitField0_ = bitField0_;
      result.kind_ = kind_;
      if (childBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          child_ = java.util.Collections.unmodifiableList(child_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.child_ = child_;
      } else {
        result.child_ = childBuilder_.build();
      }
      // Only the active oneof member is carried over. The three checks are exclusive because
      // valueCase_ holds a single number.
      if (valueCase_ == 3) {
        result.value_ = value_;
      }
      if (valueCase_ == 4) {
        result.value_ = value_;
      }
      if (valueCase_ == 8) {
        if (templateStringValueBuilder_ == null) {
          result.value_ = value_;
        } else {
          result.value_ = templateStringValueBuilder_.build();
        }
      }
      result.relativeLine_ = relativeLine_;
      result.relativeColumn_ = relativeColumn_;
      if (jsdocBuilder_ == null) {
        result.jsdoc_ = jsdoc_;
      } else {
        result.jsdoc_ = jsdocBuilder_.build();
      }
      result.originalNamePointer_ = originalNamePointer_;
      if (((bitField0_ & 0x00000002) != 0)) {
        booleanProperty_ = java.util.Collections.unmodifiableList(booleanProperty_);
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.booleanProperty_ = booleanProperty_;
      if (typeBuilder_ == null) {
        result.type_ = type_;
      } else {
        result.type_ = typeBuilder_.build();
      }
      result.sourceFile_ = sourceFile_;
      // The case is set last. The value_ checks above read the builder's own valueCase_, so their
      // order does not matter.
      result.valueCase_ = valueCase_;
      onBuilt();
      return result;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.javascript.jscomp.jarjar.com.google.protobuf.Message other) {
      if (other instanceof com.google.javascript.jscomp.serialization.AstNode) {
        return mergeFrom((com.google.javascript.jscomp.serialization.AstNode)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.google.javascript.jscomp.serialization.AstNode other) {
      // Merging the default instance changes nothing, so it returns early without marking the
      // builder as changed.
      if (other == com.google.javascript.jscomp.serialization.AstNode.getDefaultInstance()) return this;
      // Scalars merge only when the other side is nonzero, so a merge can never reset a field back
      // to 0. Use clear* for that.
      if (other.kind_ != 0) {
        setKindValue(other.getKindValue());
      }
      if (childBuilder_ == null) {
        if (!other.child_.isEmpty()) {
          if (child_.isEmpty()) {
            // When the builder holds no children, it shares the other message's immutable list
            // instead of copying it. The cleared bit makes the next mutation copy first, so the
            // source message is never changed.
            child_ = other.child_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureChildIsMutable();
            child_.addAll(other.child_);
          }
          onChanged();
        }
      } else {
        if (!other.child_.isEmpty()) {
          // An empty field builder is thrown away so the other list can be shared outright. It is
          // recreated only when alwaysUseFieldBuilders forces builders to exist.
          if (childBuilder_.isEmpty()) {
            childBuilder_.dispose();
            childBuilder_ = null;
            child_ = other.child_;
            bitField0_ = (bitField0_ & ~0x00000001);
            childBuilder_ =
              com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getChildFieldBuilder() : null;
          } else {
            childBuilder_.addAllMessages(other.child_);
          }
        }
      }
      if (other.getRelativeLine() != 0) {
        setRelativeLine(other.getRelativeLine());
      }
      if (other.getRelativeColumn() != 0) {
        setRelativeColumn(other.getRelativeColumn());
      }
      if (other.hasJsdoc()) {
        mergeJsdoc(other.getJsdoc());
      }
      if (other.getOriginalNamePointer() != 0) {
        setOriginalNamePointer(other.getOriginalNamePointer());
      }
      if (!other.booleanProperty_.isEmpty()) {
        if (booleanProperty_.isEmpty()) {
          // The same copy-on-write sharing as for child_. The other list is immutable, and
          // ensureBooleanPropertyIsMutable copies it before any add.
          booleanProperty_ = other.booleanProperty_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          ensureBooleanPropertyIsMutable();
          booleanProperty_.addAll(other.booleanProperty_);
        }
        onChanged();
      }
      if (other.hasType()) {
        mergeType(other.getType());
      }
      if (other.getSourceFile() != 0) {
        setSourceFile(other.getSourceFile());
      }
      // For the oneof, a scalar in other replaces whatever case this builder holds. A template
      // string merges into the current one only if that is already case 8.
      switch (other.getValueCase()) {
        case STRING_VALUE_POINTER: {
          setStringValuePointer(other.getStringValuePointer());
          break;
        }
        case DOUBLE_VALUE: {
          setDoubleValue(other.getDoubleValue());
          break;
        }
        case TEMPLATE_STRING_VALUE: {
          mergeTemplateStringValue(other.getTemplateStringValue());
          break;
        }
        case VALUE_NOT_SET: {
          break;
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // Fields read before a parse error are still merged into this builder, in the finally block,
      // before the error is rethrown.
      com.google.javascript.jscomp.serialization.AstNode parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException e) {
        parsedMessage = (com.google.javascript.jscomp.serialization.AstNode) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private int valueCase_ = 0;
    private java.lang.Object value_;
    public ValueCase
        getValueCase() {
      return ValueCase.forNumber(
          valueCase_);
    }

    public Builder clearValue() {
      valueCase_ = 0;
      value_ = null;
      onChanged();
      return this;
    }


    /**
     * Holds the raw wire number, so setKindValue can store numbers that NodeKind does not define.
     */
    private int kind_ = 0;
    /**
     * <pre>
     * General node properties
     * </pre>
     *
     * <code>.jscomp.NodeKind kind = 1;</code>
     * @return The enum numeric value on the wire for kind.
     */
    @java.lang.Override public int getKindValue() {
      return kind_;
    }
    /**
     * <pre>
     * General node properties
     * </pre>
     *
     * <code>.jscomp.NodeKind kind = 1;</code>
     * @param value The enum numeric value on the wire for kind to set.
     * @return This builder for chaining.
     */
    public Builder setKindValue(int value) {
      
      kind_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * General node properties
     * </pre>
     *
     * <code>.jscomp.NodeKind kind = 1;</code>
     * @return The kind.
     */
    @java.lang.Override
    public com.google.javascript.jscomp.serialization.NodeKind getKind() {
      @SuppressWarnings("deprecation")
      com.google.javascript.jscomp.serialization.NodeKind result = com.google.javascript.jscomp.serialization.NodeKind.valueOf(kind_);
      return result == null ? com.google.javascript.jscomp.serialization.NodeKind.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * General node properties
     * </pre>
     *
     * <code>.jscomp.NodeKind kind = 1;</code>
     * @param value The kind to set.
     * @return This builder for chaining.
     */
    public Builder setKind(com.google.javascript.jscomp.serialization.NodeKind value) {
      // Rejects null rather than storing it. Use clearKind() to go back to 0.
      if (value == null) {
        throw new NullPointerException();
      }
      
      kind_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * General node properties
     * </pre>
     *
     * <code>.jscomp.NodeKind kind = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearKind() {
      
      kind_ = 0;
      onChanged();
      return this;
    }

    /**
     * This list starts as the shared immutable empty list. ensureChildIsMutable copies it before
     * the first edit.
     */
    private java.util.List<com.google.javascript.jscomp.serialization.AstNode> child_ =
      java.util.Collections.emptyList();
    /**
     * Copies before any edit so a list shared with a built message or a merged source is never
     * changed in place.
     */
    private void ensureChildIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        child_ = new java.util.ArrayList<com.google.javascript.jscomp.serialization.AstNode>(child_);
        bitField0_ |= 0x00000001;
       }
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.javascript.jscomp.serialization.AstNode, com.google.javascript.jscomp.serialization.AstNode.Builder, com.google.javascript.jscomp.serialization.AstNodeOrBuilder> childBuilder_;

    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public java.util.List<com.google.javascript.jscomp.serialization.AstNode> getChildList() {
      if (childBuilder_ == null) {
        return java.util.Collections.unmodifiableList(child_);
      } else {
        return childBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public int getChildCount() {
      if (childBuilder_ == null) {
        return child_.size();
      } else {
        return childBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public com.google.javascript.jscomp.serialization.AstNode getChild(int index) {
      if (childBuilder_ == null) {
        return child_.get(index);
      } else {
        return childBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder setChild(
        int index, com.google.javascript.jscomp.serialization.AstNode value) {
      if (childBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureChildIsMutable();
        child_.set(index, value);
        onChanged();
      } else {
        childBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder setChild(
        int index, com.google.javascript.jscomp.serialization.AstNode.Builder builderForValue) {
      if (childBuilder_ == null) {
        ensureChildIsMutable();
        child_.set(index, builderForValue.build());
        onChanged();
      } else {
        childBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder addChild(com.google.javascript.jscomp.serialization.AstNode value) {
      if (childBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureChildIsMutable();
        child_.add(value);
        onChanged();
      } else {
        childBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder addChild(
        int index, com.google.javascript.jscomp.serialization.AstNode value) {
      if (childBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureChildIsMutable();
        child_.add(index, value);
        onChanged();
      } else {
        childBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder addChild(
        com.google.javascript.jscomp.serialization.AstNode.Builder builderForValue) {
      if (childBuilder_ == null) {
        ensureChildIsMutable();
        child_.add(builderForValue.build());
        onChanged();
      } else {
        childBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder addChild(
        int index, com.google.javascript.jscomp.serialization.AstNode.Builder builderForValue) {
      if (childBuilder_ == null) {
        ensureChildIsMutable();
        child_.add(index, builderForValue.build());
        onChanged();
      } else {
        childBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder addAllChild(
        java.lang.Iterable<? extends com.google.javascript.jscomp.serialization.AstNode> values) {
      if (childBuilder_ == null) {
        ensureChildIsMutable();
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, child_);
        onChanged();
      } else {
        childBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder clearChild() {
      if (childBuilder_ == null) {
        child_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        childBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public Builder removeChild(int index) {
      if (childBuilder_ == null) {
        ensureChildIsMutable();
        child_.remove(index);
        onChanged();
      } else {
        childBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public com.google.javascript.jscomp.serialization.AstNode.Builder getChildBuilder(
        int index) {
      return getChildFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public com.google.javascript.jscomp.serialization.AstNodeOrBuilder getChildOrBuilder(
        int index) {
      if (childBuilder_ == null) {
        return child_.get(index);  } else {
        return childBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public java.util.List<? extends com.google.javascript.jscomp.serialization.AstNodeOrBuilder>
         getChildOrBuilderList() {
      if (childBuilder_ != null) {
        return childBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(child_);
      }
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public com.google.javascript.jscomp.serialization.AstNode.Builder addChildBuilder() {
      return getChildFieldBuilder().addBuilder(
          com.google.javascript.jscomp.serialization.AstNode.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public com.google.javascript.jscomp.serialization.AstNode.Builder addChildBuilder(
        int index) {
      return getChildFieldBuilder().addBuilder(
          index, com.google.javascript.jscomp.serialization.AstNode.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.AstNode child = 2;</code>
     */
    public java.util.List<com.google.javascript.jscomp.serialization.AstNode.Builder>
         getChildBuilderList() {
      return getChildFieldBuilder().getBuilderList();
    }
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.javascript.jscomp.serialization.AstNode, com.google.javascript.jscomp.serialization.AstNode.Builder, com.google.javascript.jscomp.serialization.AstNodeOrBuilder>
        getChildFieldBuilder() {
      // Once the field builder exists, it owns the children and child_ is nulled. Every accessor
      // then branches on childBuilder_ so it does not touch the stale list.
      if (childBuilder_ == null) {
        childBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
            com.google.javascript.jscomp.serialization.AstNode, com.google.javascript.jscomp.serialization.AstNode.Builder, com.google.javascript.jscomp.serialization.AstNodeOrBuilder>(
                child_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        child_ = null;
      }
      return childBuilder_;
    }

    /**
     * <pre>
     * Index into the string table
     * </pre>
     *
     * <code>uint32 string_value_pointer = 3;</code>
     * @return The stringValuePointer.
     */
    public int getStringValuePointer() {
      if (valueCase_ == 3) {
        return (java.lang.Integer) value_;
      }
      return 0;
    }
    /**
     * <pre>
     * Index into the string table
     * </pre>
     *
     * <code>uint32 string_value_pointer = 3;</code>
     * @param value The stringValuePointer to set.
     * @return This builder for chaining.
     */
    public Builder setStringValuePointer(int value) {
      // Setting any oneof member switches the case and discards the previous member's value.
      valueCase_ = 3;
      value_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Index into the string table
     * </pre>
     *
     * <code>uint32 string_value_pointer = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearStringValuePointer() {
      // The clear* methods for oneof members do nothing unless their own case is active.
      if (valueCase_ == 3) {
        valueCase_ = 0;
        value_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>double double_value = 4;</code>
     * @return The doubleValue.
     */
    public double getDoubleValue() {
      if (valueCase_ == 4) {
        return (java.lang.Double) value_;
      }
      return 0D;
    }
    /**
     * <code>double double_value = 4;</code>
     * @param value The doubleValue to set.
     * @return This builder for chaining.
     */
    public Builder setDoubleValue(double value) {
      valueCase_ = 4;
      value_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double double_value = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearDoubleValue() {
      if (valueCase_ == 4) {
        valueCase_ = 0;
        value_ = null;
        onChanged();
      }
      return this;
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.TemplateStringValue, com.google.javascript.jscomp.serialization.TemplateStringValue.Builder, com.google.javascript.jscomp.serialization.TemplateStringValueOrBuilder> templateStringValueBuilder_;
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     * @return Whether the templateStringValue field is set.
     */
    @java.lang.Override
    public boolean hasTemplateStringValue() {
      return valueCase_ == 8;
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     * @return The templateStringValue.
     */
    @java.lang.Override
    public com.google.javascript.jscomp.serialization.TemplateStringValue getTemplateStringValue() {
      if (templateStringValueBuilder_ == null) {
        if (valueCase_ == 8) {
          return (com.google.javascript.jscomp.serialization.TemplateStringValue) value_;
        }
        return com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
      } else {
        if (valueCase_ == 8) {
          return templateStringValueBuilder_.getMessage();
        }
        return com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    public Builder setTemplateStringValue(com.google.javascript.jscomp.serialization.TemplateStringValue value) {
      if (templateStringValueBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        value_ = value;
        onChanged();
      } else {
        templateStringValueBuilder_.setMessage(value);
      }
      valueCase_ = 8;
      return this;
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    public Builder setTemplateStringValue(
        com.google.javascript.jscomp.serialization.TemplateStringValue.Builder builderForValue) {
      if (templateStringValueBuilder_ == null) {
        value_ = builderForValue.build();
        onChanged();
      } else {
        templateStringValueBuilder_.setMessage(builderForValue.build());
      }
      valueCase_ = 8;
      return this;
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    public Builder mergeTemplateStringValue(com.google.javascript.jscomp.serialization.TemplateStringValue value) {
      if (templateStringValueBuilder_ == null) {
        // A merge into the default instance is skipped in favor of plain assignment, because
        // combining with an empty message would only copy value.
        if (valueCase_ == 8 &&
            value_ != com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance()) {
          value_ = com.google.javascript.jscomp.serialization.TemplateStringValue.newBuilder((com.google.javascript.jscomp.serialization.TemplateStringValue) value_)
              .mergeFrom(value).buildPartial();
        } else {
          value_ = value;
        }
        onChanged();
      } else {
        // When case 8 is active, mergeFrom combines the values. Otherwise setMessage replaces
        // whatever the sub-builder held with value.
        if (valueCase_ == 8) {
          templateStringValueBuilder_.mergeFrom(value);
        } else {
          templateStringValueBuilder_.setMessage(value);
        }
      }
      valueCase_ = 8;
      return this;
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    public Builder clearTemplateStringValue() {
      if (templateStringValueBuilder_ == null) {
        // Clearing only resets the oneof when case 8 is active, so it never wipes a string pointer
        // or double held under another case.
        if (valueCase_ == 8) {
          valueCase_ = 0;
          value_ = null;
          onChanged();
        }
      } else {
        if (valueCase_ == 8) {
          valueCase_ = 0;
          value_ = null;
        }
        templateStringValueBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    public com.google.javascript.jscomp.serialization.TemplateStringValue.Builder getTemplateStringValueBuilder() {
      return getTemplateStringValueFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    @java.lang.Override
    public com.google.javascript.jscomp.serialization.TemplateStringValueOrBuilder getTemplateStringValueOrBuilder() {
      if ((valueCase_ == 8) && (templateStringValueBuilder_ != null)) {
        return templateStringValueBuilder_.getMessageOrBuilder();
      } else {
        if (valueCase_ == 8) {
          return (com.google.javascript.jscomp.serialization.TemplateStringValue) value_;
        }
        return com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * This value has changed from the original node value
     * </pre>
     *
     * <code>.jscomp.TemplateStringValue template_string_value = 8;</code>
     */
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.TemplateStringValue, com.google.javascript.jscomp.serialization.TemplateStringValue.Builder, com.google.javascript.jscomp.serialization.TemplateStringValueOrBuilder> 
        getTemplateStringValueFieldBuilder() {
      // Creating the sub-builder makes template_string_value the active case even when it was not
      // set before. Calling getTemplateStringValueBuilder() therefore sets the oneof.
      if (templateStringValueBuilder_ == null) {
        if (!(valueCase_ == 8)) {
          value_ = com.google.javascript.jscomp.serialization.TemplateStringValue.getDefaultInstance();
        }
        templateStringValueBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
            com.google.javascript.jscomp.serialization.TemplateStringValue, com.google.javascript.jscomp.serialization.TemplateStringValue.Builder, com.google.javascript.jscomp.serialization.TemplateStringValueOrBuilder>(
                (com.google.javascript.jscomp.serialization.TemplateStringValue) value_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the value, so value_ stays null while case 8 is active and
        // the builder exists.
        value_ = null;
      }
      valueCase_ = 8;
      onChanged();
      return templateStringValueBuilder_;
    }

    private int relativeLine_ ;
    /**
     * <pre>
     * source positions are relative to their parent. This food chain continues
     * until we reach the root node (in TypedAst.get_file())
     * </pre>
     *
     * <code>sint32 relative_line = 5;</code>
     * @return The relativeLine.
     */
    @java.lang.Override
    public int getRelativeLine() {
      return relativeLine_;
    }
    /**
     * <pre>
     * source positions are relative to their parent. This food chain continues
     * until we reach the root node (in TypedAst.get_file())
     * </pre>
     *
     * <code>sint32 relative_line = 5;</code>
     * @param value The relativeLine to set.
     * @return This builder for chaining.
     */
    public Builder setRelativeLine(int value) {
      
      relativeLine_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * source positions are relative to their parent. This food chain continues
     * until we reach the root node (in TypedAst.get_file())
     * </pre>
     *
     * <code>sint32 relative_line = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearRelativeLine() {
      
      relativeLine_ = 0;
      onChanged();
      return this;
    }

    private int relativeColumn_ ;
    /**
     * <code>sint32 relative_column = 6;</code>
     * @return The relativeColumn.
     */
    @java.lang.Override
    public int getRelativeColumn() {
      return relativeColumn_;
    }
    /**
     * <code>sint32 relative_column = 6;</code>
     * @param value The relativeColumn to set.
     * @return This builder for chaining.
     */
    public Builder setRelativeColumn(int value) {
      
      relativeColumn_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>sint32 relative_column = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearRelativeColumn() {
      
      relativeColumn_ = 0;
      onChanged();
      return this;
    }

    private com.google.javascript.jscomp.serialization.OptimizationJsdoc jsdoc_;
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.OptimizationJsdoc, com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder, com.google.javascript.jscomp.serialization.OptimizationJsdocOrBuilder> jsdocBuilder_;
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     * @return Whether the jsdoc field is set.
     */
    public boolean hasJsdoc() {
      // The field counts as set as soon as a sub-builder exists, even one still holding only
      // defaults.
      return jsdocBuilder_ != null || jsdoc_ != null;
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     * @return The jsdoc.
     */
    public com.google.javascript.jscomp.serialization.OptimizationJsdoc getJsdoc() {
      if (jsdocBuilder_ == null) {
        return jsdoc_ == null ? com.google.javascript.jscomp.serialization.OptimizationJsdoc.getDefaultInstance() : jsdoc_;
      } else {
        return jsdocBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public Builder setJsdoc(com.google.javascript.jscomp.serialization.OptimizationJsdoc value) {
      if (jsdocBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        jsdoc_ = value;
        onChanged();
      } else {
        jsdocBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public Builder setJsdoc(
        com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder builderForValue) {
      if (jsdocBuilder_ == null) {
        jsdoc_ = builderForValue.build();
        onChanged();
      } else {
        jsdocBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public Builder mergeJsdoc(com.google.javascript.jscomp.serialization.OptimizationJsdoc value) {
      // Merging into an existing jsdoc combines the fields through a new builder. With none
      // present, value is taken as is.
      if (jsdocBuilder_ == null) {
        if (jsdoc_ != null) {
          jsdoc_ =
            com.google.javascript.jscomp.serialization.OptimizationJsdoc.newBuilder(jsdoc_).mergeFrom(value).buildPartial();
        } else {
          jsdoc_ = value;
        }
        onChanged();
      } else {
        jsdocBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public Builder clearJsdoc() {
      if (jsdocBuilder_ == null) {
        jsdoc_ = null;
        onChanged();
      } else {
        jsdoc_ = null;
        jsdocBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder getJsdocBuilder() {
      
      // onChanged runs before the builder is handed out, because edits made through the returned
      // builder are not otherwise seen here.
      onChanged();
      return getJsdocFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    public com.google.javascript.jscomp.serialization.OptimizationJsdocOrBuilder getJsdocOrBuilder() {
      if (jsdocBuilder_ != null) {
        return jsdocBuilder_.getMessageOrBuilder();
      } else {
        return jsdoc_ == null ?
            com.google.javascript.jscomp.serialization.OptimizationJsdoc.getDefaultInstance() : jsdoc_;
      }
    }
    /**
     * <pre>
     * stores a minimal representation of jsdoc info useful for optimizations
     * </pre>
     *
     * <code>.jscomp.OptimizationJsdoc jsdoc = 7;</code>
     */
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.OptimizationJsdoc, com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder, com.google.javascript.jscomp.serialization.OptimizationJsdocOrBuilder> 
        getJsdocFieldBuilder() {
      if (jsdocBuilder_ == null) {
        // The field builder starts from the current value, or the default instance when unset, and
        // then owns it. jsdoc_ is nulled so there is one source of truth.
        jsdocBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
            com.google.javascript.jscomp.serialization.OptimizationJsdoc, com.google.javascript.jscomp.serialization.OptimizationJsdoc.Builder, com.google.javascript.jscomp.serialization.OptimizationJsdocOrBuilder>(
                getJsdoc(),
                getParentForChildren(),
                isClean());
        jsdoc_ = null;
      }
      return jsdocBuilder_;
    }

    private int originalNamePointer_ ;
    /**
     * <pre>
     * We store the name of a node separately from its string value in order to
     * preserve the original name for NAMEs if they have been renamed during
     * optimizations.
     * </pre>
     *
     * <code>uint32 original_name_pointer = 9;</code>
     * @return The originalNamePointer.
     */
    @java.lang.Override
    public int getOriginalNamePointer() {
      return originalNamePointer_;
    }
    /**
     * <pre>
     * We store the name of a node separately from its string value in order to
     * preserve the original name for NAMEs if they have been renamed during
     * optimizations.
     * </pre>
     *
     * <code>uint32 original_name_pointer = 9;</code>
     * @param value The originalNamePointer to set.
     * @return This builder for chaining.
     */
    public Builder setOriginalNamePointer(int value) {
      
      originalNamePointer_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * We store the name of a node separately from its string value in order to
     * preserve the original name for NAMEs if they have been renamed during
     * optimizations.
     * </pre>
     *
     * <code>uint32 original_name_pointer = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearOriginalNamePointer() {
      
      originalNamePointer_ = 0;
      onChanged();
      return this;
    }

    private java.util.List<java.lang.Integer> booleanProperty_ =
      java.util.Collections.emptyList();
    private void ensureBooleanPropertyIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        booleanProperty_ = new java.util.ArrayList<java.lang.Integer>(booleanProperty_);
        bitField0_ |= 0x00000002;
       }
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @return A list containing the booleanProperty.
     */
    public java.util.List<com.google.javascript.jscomp.serialization.NodeProperty> getBooleanPropertyList() {
      // This returns a live converted view of the current list, so unknown numbers appear as
      // UNRECOGNIZED rather than failing.
      return new com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.ListAdapter<
          java.lang.Integer, com.google.javascript.jscomp.serialization.NodeProperty>(booleanProperty_, booleanProperty_converter_);
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @return The count of booleanProperty.
     */
    public int getBooleanPropertyCount() {
      return booleanProperty_.size();
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param index The index of the element to return.
     * @return The booleanProperty at the given index.
     */
    public com.google.javascript.jscomp.serialization.NodeProperty getBooleanProperty(int index) {
      return booleanProperty_converter_.convert(booleanProperty_.get(index));
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param index The index to set the value at.
     * @param value The booleanProperty to set.
     * @return This builder for chaining.
     */
    public Builder setBooleanProperty(
        int index, com.google.javascript.jscomp.serialization.NodeProperty value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureBooleanPropertyIsMutable();
      booleanProperty_.set(index, value.getNumber());
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param value The booleanProperty to add.
     * @return This builder for chaining.
     */
    public Builder addBooleanProperty(com.google.javascript.jscomp.serialization.NodeProperty value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureBooleanPropertyIsMutable();
      booleanProperty_.add(value.getNumber());
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param values The booleanProperty to add.
     * @return This builder for chaining.
     */
    public Builder addAllBooleanProperty(
        java.lang.Iterable<? extends com.google.javascript.jscomp.serialization.NodeProperty> values) {
      // A null element fails inside getNumber after earlier elements are already added, which
      // leaves a partial append.
      ensureBooleanPropertyIsMutable();
      for (com.google.javascript.jscomp.serialization.NodeProperty value : values) {
        booleanProperty_.add(value.getNumber());
      }
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @return This builder for chaining.
     */
    public Builder clearBooleanProperty() {
      booleanProperty_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @return A list containing the enum numeric values on the wire for booleanProperty.
     */
    public java.util.List<java.lang.Integer>
    getBooleanPropertyValueList() {
      return java.util.Collections.unmodifiableList(booleanProperty_);
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param index The index of the value to return.
     * @return The enum numeric value on the wire of booleanProperty at the given index.
     */
    public int getBooleanPropertyValue(int index) {
      return booleanProperty_.get(index);
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param index The index of the value to return.
     * @param value The enum numeric value on the wire for booleanProperty to set.
     * @return This builder for chaining.
     */
    public Builder setBooleanPropertyValue(
        int index, int value) {
      // Raw numbers are accepted as is, including ones NodeProperty does not define. They read
      // back as UNRECOGNIZED through getBooleanProperty.
      ensureBooleanPropertyIsMutable();
      booleanProperty_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param value The enum numeric value on the wire for booleanProperty to add.
     * @return This builder for chaining.
     */
    public Builder addBooleanPropertyValue(int value) {
      ensureBooleanPropertyIsMutable();
      booleanProperty_.add(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated .jscomp.NodeProperty boolean_property = 14;</code>
     * @param values The enum numeric values on the wire for booleanProperty to add.
     * @return This builder for chaining.
     */
    public Builder addAllBooleanPropertyValue(
        java.lang.Iterable<java.lang.Integer> values) {
      ensureBooleanPropertyIsMutable();
      for (int value : values) {
        booleanProperty_.add(value);
      }
      onChanged();
      return this;
    }

    private com.google.javascript.jscomp.serialization.TypePointer type_;
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.TypePointer, com.google.javascript.jscomp.serialization.TypePointer.Builder, com.google.javascript.jscomp.serialization.TypePointerOrBuilder> typeBuilder_;
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     * @return Whether the type field is set.
     */
    public boolean hasType() {
      return typeBuilder_ != null || type_ != null;
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     * @return The type.
     */
    public com.google.javascript.jscomp.serialization.TypePointer getType() {
      if (typeBuilder_ == null) {
        return type_ == null ? com.google.javascript.jscomp.serialization.TypePointer.getDefaultInstance() : type_;
      } else {
        return typeBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public Builder setType(com.google.javascript.jscomp.serialization.TypePointer value) {
      if (typeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        typeBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public Builder setType(
        com.google.javascript.jscomp.serialization.TypePointer.Builder builderForValue) {
      if (typeBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        typeBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public Builder mergeType(com.google.javascript.jscomp.serialization.TypePointer value) {
      if (typeBuilder_ == null) {
        if (type_ != null) {
          type_ =
            com.google.javascript.jscomp.serialization.TypePointer.newBuilder(type_).mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        typeBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public Builder clearType() {
      if (typeBuilder_ == null) {
        type_ = null;
        onChanged();
      } else {
        type_ = null;
        typeBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public com.google.javascript.jscomp.serialization.TypePointer.Builder getTypeBuilder() {
      
      onChanged();
      return getTypeFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    public com.google.javascript.jscomp.serialization.TypePointerOrBuilder getTypeOrBuilder() {
      if (typeBuilder_ != null) {
        return typeBuilder_.getMessageOrBuilder();
      } else {
        return type_ == null ?
            com.google.javascript.jscomp.serialization.TypePointer.getDefaultInstance() : type_;
      }
    }
    /**
     * <pre>
     * type pool pointer for this node if it has one
     * </pre>
     *
     * <code>.jscomp.TypePointer type = 15;</code>
     */
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        com.google.javascript.jscomp.serialization.TypePointer, com.google.javascript.jscomp.serialization.TypePointer.Builder, com.google.javascript.jscomp.serialization.TypePointerOrBuilder> 
        getTypeFieldBuilder() {
      if (typeBuilder_ == null) {
        typeBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
            com.google.javascript.jscomp.serialization.TypePointer, com.google.javascript.jscomp.serialization.TypePointer.Builder, com.google.javascript.jscomp.serialization.TypePointerOrBuilder>(
                getType(),
                getParentForChildren(),
                isClean());
        type_ = null;
      }
      return typeBuilder_;
    }

    private int sourceFile_ ;
    /**
     * <pre>
     * Index of source file in typed_ast.source_files
     * </pre>
     *
     * <code>uint32 source_file = 16;</code>
     * @return The sourceFile.
     */
    @java.lang.Override
    public int getSourceFile() {
      return sourceFile_;
    }
    /**
     * <pre>
     * Index of source file in typed_ast.source_files
     * </pre>
     *
     * <code>uint32 source_file = 16;</code>
     * @param value The sourceFile to set.
     * @return This builder for chaining.
     */
    public Builder setSourceFile(int value) {
      
      sourceFile_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Index of source file in typed_ast.source_files
     * </pre>
     *
     * <code>uint32 source_file = 16;</code>
     * @return This builder for chaining.
     */
    public Builder clearSourceFile() {
      
      sourceFile_ = 0;
      onChanged();
      return this;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.AstNode)
  }

  // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.AstNode)
  private static final com.google.javascript.jscomp.serialization.AstNode DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new com.google.javascript.jscomp.serialization.AstNode();
  }

  public static com.google.javascript.jscomp.serialization.AstNode getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path goes through the stream constructor above, so the packed and unpacked
   * property handling applies everywhere.
   */
  private static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<AstNode>
      PARSER = new com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractParser<AstNode>() {
    @java.lang.Override
    public AstNode parsePartialFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return new AstNode(input, extensionRegistry);
    }
  };

  public static com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<AstNode> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<AstNode> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.javascript.jscomp.serialization.AstNode getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
