package com.google.javascript.jscomp.serialization;

import com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Describes the shape and provenance of an object type
 *
 * <p>Within any single JS binary, each user type will correspond to exactly one {@code
 * ObjectTypeProto}, which is referenced from the {@code all_types_raw} field of FileProto. All uses
 * of that object type, and all copies of those uses, will reference that {@code ObjectTypeProto} by
 * its index. See {@code TypePointer} for details on how this indexing works.
 *
 * <p>This format does not directly represent anonymous object types like {@code {a: number}} or
 * {@code {b: string}}. Rather, it indirectly represents anonymous types by representing (perhaps
 * multiple) user types that happen to match the properties of the anonymous types. This, combined
 * with the requirement that all user types are representable, means that when a user reads one of
 * these protos, any anonymous object type they need to represent is also represented non-anonymously
 * somewhere within the proto.
 *
 * <p>For example, although this proto supports representing anonymous {@code {a: number}} and
 * {@code {b: string}} types, in the proto compiled from:
 *
 * <pre><code>
 * class C { // implicitly structural
 *   a = 1;
 *   b = '2';
 * }
 * var /* {a: number} / x = new C();
 * var /* {b: string} / y = new C();
 * </code></pre>
 *
 * There will be only a single {@code ObjectTypeProto} representing the following object type:
 *
 * <pre><code>{a: number, b: string}</code></pre>
 */
public final class ObjectTypeProto extends com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.ObjectTypeProto)
    ObjectTypeProtoOrBuilder {
/**
 * Zero is fixed so the serialized Java form does not depend on class layout.
 */
private static final long serialVersionUID = 0L;
  // Use ObjectTypeProto.newBuilder() to construct.
  private ObjectTypeProto(com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Every repeated field starts as a shared immutable empty list and uuid as the empty byte
   * string, so an unset field reads as empty, never null.
   */
  private ObjectTypeProto() {
    uuid_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.EMPTY;
    instanceType_ = java.util.Collections.emptyList();
    prototype_ = java.util.Collections.emptyList();
    ownProperty_ = emptyIntList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Used by reflection-based code to make an empty message of this type; the parameter only
    // distinguishes the signature.
    return new ObjectTypeProto();
  }

  @Override
  public final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet
  getUnknownFields() {
    // Fields read from input but not known to this type, kept so they are written back unchanged.
    return this.unknownFields;
  }

  private ObjectTypeProto(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    // Delegating to the no-argument constructor gives every field its default before parsing, so
    // fields absent from the input keep their defaults.
    this();
    // A null registry is rejected up front rather than failing later inside a nested readMessage.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 means end of input; a real field can never have number 0.
          case 0:
            done = true;
            break;
          // Each case label is the wire tag, field number shifted left by 3 bits OR the wire type:
          // 16 is field 2 as a varint, 26 field 3 length-delimited, 32 field 4, 42 field 5, 50
          // field 6, 56 field 7, 64 field 8 unpacked, 66 field 8 packed, 72 field 9, 122 field 15.
          case 16: {

            isInvalidating_ = input.readBool();
            break;
          }
          case 26: {

            // A repeated uuid on the wire keeps only the last value read, as with every singular
            // scalar here.
            uuid_ = input.readBytes();
            break;
          }
          case 32: {

            propertiesKeepOriginalName_ = input.readBool();
            break;
          }
          case 42: {
            // Bit 0x1 records that instanceType_ has been replaced by a private ArrayList; the
            // constructor starts with a shared empty list that must never be added to.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              instanceType_ = new java.util.ArrayList<TypePointer>();
              mutable_bitField0_ |= 0x00000001;
            }
            instanceType_.add(
                input.readMessage(TypePointer.parser(), extensionRegistry));
            break;
          }
          case 50: {
            if (!((mutable_bitField0_ & 0x00000002) != 0)) {
              prototype_ = new java.util.ArrayList<TypePointer>();
              mutable_bitField0_ |= 0x00000002;
            }
            prototype_.add(
                input.readMessage(TypePointer.parser(), extensionRegistry));
            break;
          }
          case 56: {

            markedConstructor_ = input.readBool();
            break;
          }
          case 64: {
            // Field 8 in unpacked form: one int per tag 64. Bit 0x4 guards the swap from the
            // shared empty list to a mutable one.
            if (!((mutable_bitField0_ & 0x00000004) != 0)) {
              ownProperty_ = newIntList();
              mutable_bitField0_ |= 0x00000004;
            }
            ownProperty_.addInt(input.readInt32());
            break;
          }
          case 66: {
            // Packed form: a varint byte length followed by back-to-back varints. pushLimit
            // confines reading to that length so the loop stops at the end of this field rather
            // than consuming the next.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // An empty packed field, length 0, leaves ownProperty_ as the shared empty list
            // instead of allocating one.
            if (!((mutable_bitField0_ & 0x00000004) != 0) && input.getBytesUntilLimit() > 0) {
              ownProperty_ = newIntList();
              mutable_bitField0_ |= 0x00000004;
            }
            while (input.getBytesUntilLimit() > 0) {
              ownProperty_.addInt(input.readInt32());
            }
            // popLimit must run after the loop, restoring the outer limit; otherwise later fields
            // would be read as out of bounds.
            input.popLimit(limit);
            break;
          }
          case 72: {

            closureAssert_ = input.readBool();
            break;
          }
          // If debug_info appears more than once on the wire, the occurrences are merged rather
          // than the last one replacing the earlier ones: typename lists are concatenated.
          case 122: {
            DebugInfo.Builder subBuilder = null;
            if (debugInfo_ != null) {
              subBuilder = debugInfo_.toBuilder();
            }
            debugInfo_ = input.readMessage(DebugInfo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(debugInfo_);
              debugInfo_ = subBuilder.buildPartial();
            }

            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so they survive a parse and reserialize
            // round trip; parseUnknownField returns false on an end-group tag, which also stops
            // the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception so callers such as
      // Builder.mergeFrom can still recover fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Lists are frozen only if this parse allocated them; otherwise they are already the shared
      // immutable empty list.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        instanceType_ = java.util.Collections.unmodifiableList(instanceType_);
      }
      if (((mutable_bitField0_ & 0x00000002) != 0)) {
        prototype_ = java.util.Collections.unmodifiableList(prototype_);
      }
      if (((mutable_bitField0_ & 0x00000004) != 0)) {
        ownProperty_.makeImmutable();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return Types.internal_static_jscomp_ObjectTypeProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and its Builder; the table is initialised lazily
    // on first use.
    return Types.internal_static_jscomp_ObjectTypeProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ObjectTypeProto.class, Builder.class);
  }

  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo}
   */
  public static final class DebugInfo extends
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo)
      DebugInfoOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use DebugInfo.newBuilder() to construct.
    private DebugInfo(com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    private DebugInfo() {
      typename_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList.EMPTY;
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new DebugInfo();
    }

    @Override
    public final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }

    private DebugInfo(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any reading starts.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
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
            // Tag 10 is field 1 length-delimited. The string is validated as UTF-8 while reading;
            // invalid bytes fail the parse.
            case 10: {
              String s = input.readStringRequireUtf8();
              // Bit 0x1 marks that typename_ has been replaced by a private list; before that it
              // is the shared empty list.
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                typename_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList();
                mutable_bitField0_ |= 0x00000001;
              }
              typename_.add(s);
              break;
            }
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
        // Frozen in the finally block so a partial message from a failed parse is read-only too.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          typename_ = typename_.getUnmodifiableView();
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Types.internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Types.internal_static_jscomp_ObjectTypeProto_DebugInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DebugInfo.class, Builder.class);
    }

    public static final int TYPENAME_FIELD_NUMBER = 1;
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringList typename_;
    /**
     * <pre>
     * In general, prefer omitting
     * this unless you're a heavy users of the front end who needs it. Some
     * user types only need a shape for type checking but don't have an
     * original name in the source (and cannot be referenced by user code).
     * </pre>
     *
     * <code>repeated string typename = 1;</code>
     * @return A list containing the typename.
     */
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.ProtocolStringList
        getTypenameList() {
      return typename_;
    }
    /**
     * <pre>
     * In general, prefer omitting
     * this unless you're a heavy users of the front end who needs it. Some
     * user types only need a shape for type checking but don't have an
     * original name in the source (and cannot be referenced by user code).
     * </pre>
     *
     * <code>repeated string typename = 1;</code>
     * @return The count of typename.
     */
    public int getTypenameCount() {
      return typename_.size();
    }
    /**
     * <pre>
     * In general, prefer omitting
     * this unless you're a heavy users of the front end who needs it. Some
     * user types only need a shape for type checking but don't have an
     * original name in the source (and cannot be referenced by user code).
     * </pre>
     *
     * <code>repeated string typename = 1;</code>
     * @param index The index of the element to return.
     * @return The typename at the given index.
     */
    public String getTypename(int index) {
      return typename_.get(index);
    }
    /**
     * <pre>
     * In general, prefer omitting
     * this unless you're a heavy users of the front end who needs it. Some
     * user types only need a shape for type checking but don't have an
     * original name in the source (and cannot be referenced by user code).
     * </pre>
     *
     * <code>repeated string typename = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the typename at the given index.
     */
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString
        getTypenameBytes(int index) {
      return typename_.getByteString(index);
    }

    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      // -1 unknown, 1 true, 0 false; there are no required fields, so the cached answer is always
      // true.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // getRaw returns the stored form, either a String or ByteString, so no conversion is forced
      // just to write; each element carries its own tag because repeated strings are never packed.
      for (int i = 0; i < typename_.size(); i++) {
        GeneratedMessageV3.writeString(output, 1, typename_.getRaw(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      {
        // Each string costs a length varint plus its UTF-8 bytes, plus 1 tag byte per element for
        // field 1. For ["Foo"] that is 1 + 1 + 3 = 5 bytes.
        int dataSize = 0;
        for (int i = 0; i < typename_.size(); i++) {
          dataSize += computeStringSizeNoTag(typename_.getRaw(i));
        }
        size += dataSize;
        // Field number 1 fits in a single tag byte, hence 1 per element.
        size += 1 * getTypenameList().size();
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      // Other types fall back to the superclass comparison.
      if (!(obj instanceof DebugInfo)) {
        return super.equals(obj);
      }
      DebugInfo other = (DebugInfo) obj;

      if (!getTypenameList()
          .equals(other.getTypenameList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // 0 means not yet computed; a true hash of 0 is simply recomputed each call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // typename is mixed in only when non-empty, so an empty list hashes like an unset one,
      // consistent with equals.
      if (getTypenameCount() > 0) {
        hash = (37 * hash) + TYPENAME_FIELD_NUMBER;
        hash = (53 * hash) + getTypenameList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static DebugInfo parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        java.nio.ByteBuffer data,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(byte[] data)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        byte[] data,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DebugInfo parseFrom(
        java.io.InputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DebugInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DebugInfo parseDelimitedFrom(
        java.io.InputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DebugInfo prototype) {
      // Merged into an empty builder, so the result holds the prototype's names in the same order.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance gets a fresh builder rather than a merge of empty fields.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo}
     */
    public static final class Builder extends
        com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo)
        DebugInfoOrBuilder {
      public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Types.internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Types.internal_static_jscomp_ObjectTypeProto_DebugInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DebugInfo.class, Builder.class);
      }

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
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        // The list is reset to the shared empty one, not cleared in place, because it may be
        // shared with a built message.
        typename_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      @Override
      public com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Types.internal_static_jscomp_ObjectTypeProto_DebugInfo_descriptor;
      }

      @Override
      public DebugInfo getDefaultInstanceForType() {
        return DebugInfo.getDefaultInstance();
      }

      @Override
      public DebugInfo build() {
        DebugInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DebugInfo buildPartial() {
        DebugInfo result = new DebugInfo(this);
        int from_bitField0_ = bitField0_;
        // The list is frozen and shared with the result; clearing the bit makes later builder
        // writes copy it first.
        if (((bitField0_ & 0x00000001) != 0)) {
          typename_ = typename_.getUnmodifiableView();
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.typename_ = typename_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(com.google.javascript.jscomp.jarjar.com.google.protobuf.Message other) {
        if (other instanceof DebugInfo) {
          return mergeFrom((DebugInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(DebugInfo other) {
        // Identity check: merging the shared default instance does nothing.
        if (other == DebugInfo.getDefaultInstance()) return this;
        // Appends the other message's names; if this list is empty the other's immutable list is
        // shared and the mutable bit cleared so the next write copies it.
        if (!other.typename_.isEmpty()) {
          if (typename_.isEmpty()) {
            typename_ = other.typename_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureTypenameIsMutable();
            typename_.addAll(other.typename_);
          }
          onChanged();
        }
        // Unknown fields of both messages are kept.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        DebugInfo parsedMessage = null;
        try {
          // On failure the fields read before the error are merged in the finally block, then the
          // exception is rethrown.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (DebugInfo) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringList typename_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList.EMPTY;
      /**
       * Copy-on-write guard: the list may be shared with a built message or the empty constant, so
       * it is copied before the first write.
       */
      private void ensureTypenameIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          typename_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList(typename_);
          bitField0_ |= 0x00000001;
         }
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @return A list containing the typename.
       */
      public com.google.javascript.jscomp.jarjar.com.google.protobuf.ProtocolStringList
          getTypenameList() {
        // A read-only but live view; later edits through this builder show through it.
        return typename_.getUnmodifiableView();
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @return The count of typename.
       */
      public int getTypenameCount() {
        return typename_.size();
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param index The index of the element to return.
       * @return The typename at the given index.
       */
      public String getTypename(int index) {
        return typename_.get(index);
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param index The index of the value to return.
       * @return The bytes of the typename at the given index.
       */
      public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString
          getTypenameBytes(int index) {
        return typename_.getByteString(index);
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param index The index to set the value at.
       * @param value The typename to set.
       * @return This builder for chaining.
       */
      public Builder setTypename(
          int index, String value) {
        // Null names are rejected; an index outside the list throws from set.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTypenameIsMutable();
        typename_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param value The typename to add.
       * @return This builder for chaining.
       */
      public Builder addTypename(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTypenameIsMutable();
        typename_.add(value);
        onChanged();
        return this;
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param values The typename to add.
       * @return This builder for chaining.
       */
      public Builder addAllTypename(
          Iterable<String> values) {
        ensureTypenameIsMutable();
        // Each element is added in order; a null element throws after earlier ones have been
        // added.
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, typename_);
        onChanged();
        return this;
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearTypename() {
        // Goes back to the shared empty list and clears the mutable bit, so the next add allocates
        // a fresh list.
        typename_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * In general, prefer omitting
       * this unless you're a heavy users of the front end who needs it. Some
       * user types only need a shape for type checking but don't have an
       * original name in the source (and cannot be referenced by user code).
       * </pre>
       *
       * <code>repeated string typename = 1;</code>
       * @param value The bytes of the typename to add.
       * @return This builder for chaining.
       */
      public Builder addTypenameBytes(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Bytes must be valid UTF-8, the same rule the parser applies to field 1, so a built message
  // always reparses.
  checkByteStringIsUtf8(value);
        ensureTypenameIsMutable();
        typename_.add(value);
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo)
    }

    // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo)
    private static final DebugInfo DEFAULT_INSTANCE;
    static {
      // The shared empty DebugInfo returned when debug_info is unset.
      DEFAULT_INSTANCE = new DebugInfo();
    }

    public static DebugInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<DebugInfo>
        PARSER = new com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractParser<DebugInfo>() {
      @Override
      public DebugInfo parsePartialFrom(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
        // Each parse creates a new message from the stream.
        return new DebugInfo(input, extensionRegistry);
      }
    };

    public static com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<DebugInfo> parser() {
      return PARSER;
    }

    @Override
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<DebugInfo> getParserForType() {
      return PARSER;
    }

    @Override
    public DebugInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public static final int IS_INVALIDATING_FIELD_NUMBER = 2;
  private boolean isInvalidating_;
  /**
   * <pre>
   * If this object is instantiated (even via `X.prototype.set` or similar),
   * then subsequent type inference through refs of `X.prototype` should be
   * invalidated. This field should be set true if a toplevel expression
   * statement like `X.prototype.field = ...` was seen.
   *
   * Not really top-level, as far as the typechecker is concerned.
   * </pre>
   *
   * <code>bool is_invalidating = 2;</code>
   * @return The isInvalidating.
   */
  public boolean getIsInvalidating() {
    return isInvalidating_;
  }

  public static final int UUID_FIELD_NUMBER = 3;
  private com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString uuid_;
  /**
   * <pre>
   * A 16-byte UUID identifying the `ObjectType` from which this proto was
   * created.
   * </pre>
   *
   * <code>bytes uuid = 3;</code>
   * @return The uuid.
   */
  public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString getUuid() {
    return uuid_;
  }

  public static final int PROPERTIES_KEEP_ORIGINAL_NAME_FIELD_NUMBER = 4;
  private boolean propertiesKeepOriginalName_;
  /**
   * <pre>
   * Even if `options.propertiesKeepOriginalName = true` for the current
   * compilation, some previous compilation might have been compiled with
   * `options.propertiesKeepOriginalName = false`. When recycling globalTypeInfo,
   * we track which types might be affected by the mungers that
   * `options.propertiesKeepOriginalName = false` enables.
   * </pre>
   *
   * <code>bool properties_keep_original_name = 4;</code>
   * @return The propertiesKeepOriginalName.
   */
  public boolean getPropertiesKeepOriginalName() {
    return propertiesKeepOriginalName_;
  }

  public static final int INSTANCE_TYPE_FIELD_NUMBER = 5;
  private List<TypePointer> instanceType_;
  /**
   * <pre>
   * The `xid` of the instance type associated with this object type, if it
   * has one. If there's multiple, it means that there are multiple xid's
   * but the instance types are `reverseInstanceType`'d together.
   * In that case, later TypePointers take precedence (which means that the
   * head of the list is the greatest, type-wise, and the tail of the list
   * has the 'original' types)
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
   */
  public List<TypePointer> getInstanceTypeList() {
    // Returned directly; parsing and buildPartial both leave this list unmodifiable.
    return instanceType_;
  }
  /**
   * <pre>
   * The `xid` of the instance type associated with this object type, if it
   * has one. If there's multiple, it means that there are multiple xid's
   * but the instance types are `reverseInstanceType`'d together.
   * In that case, later TypePointers take precedence (which means that the
   * head of the list is the greatest, type-wise, and the tail of the list
   * has the 'original' types)
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
   */
  public List<? extends TypePointerOrBuilder>
      getInstanceTypeOrBuilderList() {
    return instanceType_;
  }
  /**
   * <pre>
   * The `xid` of the instance type associated with this object type, if it
   * has one. If there's multiple, it means that there are multiple xid's
   * but the instance types are `reverseInstanceType`'d together.
   * In that case, later TypePointers take precedence (which means that the
   * head of the list is the greatest, type-wise, and the tail of the list
   * has the 'original' types)
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
   */
  public int getInstanceTypeCount() {
    return instanceType_.size();
  }
  /**
   * <pre>
   * The `xid` of the instance type associated with this object type, if it
   * has one. If there's multiple, it means that there are multiple xid's
   * but the instance types are `reverseInstanceType`'d together.
   * In that case, later TypePointers take precedence (which means that the
   * head of the list is the greatest, type-wise, and the tail of the list
   * has the 'original' types)
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
   */
  public TypePointer getInstanceType(int index) {
    return instanceType_.get(index);
  }
  /**
   * <pre>
   * The `xid` of the instance type associated with this object type, if it
   * has one. If there's multiple, it means that there are multiple xid's
   * but the instance types are `reverseInstanceType`'d together.
   * In that case, later TypePointers take precedence (which means that the
   * head of the list is the greatest, type-wise, and the tail of the list
   * has the 'original' types)
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
   */
  public TypePointerOrBuilder getInstanceTypeOrBuilder(
      int index) {
    return instanceType_.get(index);
  }

  public static final int PROTOTYPE_FIELD_NUMBER = 6;
  private List<TypePointer> prototype_;
  /**
   * <pre>
   * The type for `X.prototype`, if this ObjectTypeProto represents a
   * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
   * object types thta are joined together. Otherwise, this will be empty.
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer prototype = 6;</code>
   */
  public List<TypePointer> getPrototypeList() {
    return prototype_;
  }
  /**
   * <pre>
   * The type for `X.prototype`, if this ObjectTypeProto represents a
   * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
   * object types thta are joined together. Otherwise, this will be empty.
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer prototype = 6;</code>
   */
  public List<? extends TypePointerOrBuilder>
      getPrototypeOrBuilderList() {
    return prototype_;
  }
  /**
   * <pre>
   * The type for `X.prototype`, if this ObjectTypeProto represents a
   * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
   * object types thta are joined together. Otherwise, this will be empty.
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer prototype = 6;</code>
   */
  public int getPrototypeCount() {
    return prototype_.size();
  }
  /**
   * <pre>
   * The type for `X.prototype`, if this ObjectTypeProto represents a
   * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
   * object types thta are joined together. Otherwise, this will be empty.
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer prototype = 6;</code>
   */
  public TypePointer getPrototype(int index) {
    return prototype_.get(index);
  }
  /**
   * <pre>
   * The type for `X.prototype`, if this ObjectTypeProto represents a
   * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
   * object types thta are joined together. Otherwise, this will be empty.
   * </pre>
   *
   * <code>repeated .jscomp.TypePointer prototype = 6;</code>
   */
  public TypePointerOrBuilder getPrototypeOrBuilder(
      int index) {
    return prototype_.get(index);
  }

  public static final int MARKED_CONSTRUCTOR_FIELD_NUMBER = 7;
  private boolean markedConstructor_;
  /**
   * <pre>
   * False iff it's on a list of known-false cases, like {@code @record}
   * interfaces.
   * </pre>
   *
   * <code>bool marked_constructor = 7;</code>
   * @return The markedConstructor.
   */
  public boolean getMarkedConstructor() {
    return markedConstructor_;
  }

  public static final int OWN_PROPERTY_FIELD_NUMBER = 8;
  private com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.IntList ownProperty_;
  /**
   * <pre>
   * The string_ids in `NameProto.string` of each of the own keys of this
   * object type or its prototypes.
   * </pre>
   *
   * <code>repeated int32 own_property = 8;</code>
   * @return A list containing the ownProperty.
   */
  public List<Integer>
      getOwnPropertyList() {
    // Returns the stored list itself; it is immutable because parsing and buildPartial both freeze
    // it.
    return ownProperty_;
  }
  /**
   * <pre>
   * The string_ids in `NameProto.string` of each of the own keys of this
   * object type or its prototypes.
   * </pre>
   *
   * <code>repeated int32 own_property = 8;</code>
   * @return The count of ownProperty.
   */
  public int getOwnPropertyCount() {
    return ownProperty_.size();
  }
  /**
   * <pre>
   * The string_ids in `NameProto.string` of each of the own keys of this
   * object type or its prototypes.
   * </pre>
   *
   * <code>repeated int32 own_property = 8;</code>
   * @param index The index of the element to return.
   * @return The ownProperty at the given index.
   */
  public int getOwnProperty(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to getOwnPropertyCount() - 1.
    return ownProperty_.getInt(index);
  }
  /**
   * Holds the payload size of the packed own_property field between getSerializedSize and writeTo;
   * -1 until the first size pass.
   */
  private int ownPropertyMemoizedSerializedSize = -1;

  public static final int CLOSURE_ASSERT_FIELD_NUMBER = 9;
  private boolean closureAssert_;
  /**
   * <pre>
   * Assert that calls invalidation on X works under closure semantics, where
   * multiple goog.provide X are merged.
   * </pre>
   *
   * <code>bool closure_assert = 9;</code>
   * @return The closureAssert.
   */
  public boolean getClosureAssert() {
    return closureAssert_;
  }

  public static final int DEBUG_INFO_FIELD_NUMBER = 15;
  private DebugInfo debugInfo_;
  /**
   * <pre>
   * Optional information for debugging.
   * </pre>
   *
   * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
   * @return Whether the debugInfo field is set.
   */
  public boolean hasDebugInfo() {
    // Presence is tracked by a null reference, not by content.
    return debugInfo_ != null;
  }
  /**
   * <pre>
   * Optional information for debugging.
   * </pre>
   *
   * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
   * @return The debugInfo.
   */
  public DebugInfo getDebugInfo() {
    // Never returns null: an absent debug_info reads as the empty default instance, so use
    // hasDebugInfo to tell absence apart.
    return debugInfo_ == null ? DebugInfo.getDefaultInstance() : debugInfo_;
  }
  /**
   * <pre>
   * Optional information for debugging.
   * </pre>
   *
   * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
   */
  public DebugInfoOrBuilder getDebugInfoOrBuilder() {
    return getDebugInfo();
  }

  /**
   * -1 means not computed, 1 initialized, 0 not; with no required fields the answer is always true
   * and is cached on first call.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    getSerializedSize();
    // Scalars equal to their default (false, empty bytes) are not written, so an unset field and
    // one explicitly set to its default serialize identically and read back the same.
    if (isInvalidating_ != false) {
      output.writeBool(2, isInvalidating_);
    }
    if (!uuid_.isEmpty()) {
      output.writeBytes(3, uuid_);
    }
    if (propertiesKeepOriginalName_ != false) {
      output.writeBool(4, propertiesKeepOriginalName_);
    }
    for (int i = 0; i < instanceType_.size(); i++) {
      output.writeMessage(5, instanceType_.get(i));
    }
    for (int i = 0; i < prototype_.size(); i++) {
      output.writeMessage(6, prototype_.get(i));
    }
    if (markedConstructor_ != false) {
      output.writeBool(7, markedConstructor_);
    }
    if (getOwnPropertyList().size() > 0) {
      // Own properties are always written packed: one tag byte 66 (field 8, wire type 2), the byte
      // length of the payload, then each value with no per-element tag. The reader accepts both
      // this form and the unpacked tag 64.
      output.writeUInt32NoTag(66);
      output.writeUInt32NoTag(ownPropertyMemoizedSerializedSize);
    }
    // The loop runs even for an empty list, writing nothing, so the tag and length above must be
    // guarded by the same emptiness check or a zero-length field would appear without its header.
    for (int i = 0; i < ownProperty_.size(); i++) {
      output.writeInt32NoTag(ownProperty_.getInt(i));
    }
    if (closureAssert_ != false) {
      output.writeBool(9, closureAssert_);
    }
    // debug_info is written only when present; a present but empty DebugInfo still writes its tag
    // and a zero length, so hasDebugInfo survives a round trip.
    if (debugInfo_ != null) {
      output.writeMessage(15, getDebugInfo());
    }
    // Unknown fields go last, after all known fields in field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call; the message is immutable once built, so the cached
    // value stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (isInvalidating_ != false) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeBoolSize(2, isInvalidating_);
    }
    if (!uuid_.isEmpty()) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeBytesSize(3, uuid_);
    }
    if (propertiesKeepOriginalName_ != false) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeBoolSize(4, propertiesKeepOriginalName_);
    }
    for (int i = 0; i < instanceType_.size(); i++) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, instanceType_.get(i));
    }
    for (int i = 0; i < prototype_.size(); i++) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, prototype_.get(i));
    }
    if (markedConstructor_ != false) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeBoolSize(7, markedConstructor_);
    }
    {
      // dataSize counts only the varint payload of the packed own_property field. For values [1,
      // 300] it is 1 + 2 = 3 bytes, and a negative int32 costs 10 bytes because it is
      // sign-extended to 64 bits.
      int dataSize = 0;
      for (int i = 0; i < ownProperty_.size(); i++) {
        dataSize += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(ownProperty_.getInt(i));
      }
      size += dataSize;
      // The header is added only for a non-empty list: 1 byte for tag 66 plus the varint of
      // dataSize. For [1, 300] that is 1 + 1 + 3 = 5 bytes in total.
      if (!getOwnPropertyList().isEmpty()) {  size += 1;
        size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty so writeTo never sees -1 after a size pass; writeTo
      // depends on this value matching the list it is about to write.
      ownPropertyMemoizedSerializedSize = dataSize;
    }
    if (closureAssert_ != false) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeBoolSize(9, closureAssert_);
    }
    if (debugInfo_ != null) {
      size += com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, getDebugInfo());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of another type fall back to the superclass comparison instead of returning false
    // outright.
    if (!(obj instanceof ObjectTypeProto)) {
      return super.equals(obj);
    }
    ObjectTypeProto other = (ObjectTypeProto) obj;

    if (getIsInvalidating()
        != other.getIsInvalidating()) return false;
    if (!getUuid()
        .equals(other.getUuid())) return false;
    if (getPropertiesKeepOriginalName()
        != other.getPropertiesKeepOriginalName()) return false;
    if (!getInstanceTypeList()
        .equals(other.getInstanceTypeList())) return false;
    if (!getPrototypeList()
        .equals(other.getPrototypeList())) return false;
    if (getMarkedConstructor()
        != other.getMarkedConstructor()) return false;
    if (!getOwnPropertyList()
        .equals(other.getOwnPropertyList())) return false;
    if (getClosureAssert()
        != other.getClosureAssert()) return false;
    // Presence of debug_info takes part in equality: a message holding an empty DebugInfo differs
    // from one with none, even though getDebugInfo returns an empty value for both.
    if (hasDebugInfo() != other.hasDebugInfo()) return false;
    if (hasDebugInfo()) {
      if (!getDebugInfo()
          .equals(other.getDebugInfo())) return false;
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 doubles as "not yet computed", so a message whose hash happens to be 0 recomputes it on
    // each call, still with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Boolean and bytes fields are mixed in unconditionally, but repeated fields and debug_info
    // only when non-empty or present, matching which fields equals can tell apart.
    hash = (37 * hash) + IS_INVALIDATING_FIELD_NUMBER;
    hash = (53 * hash) + com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.hashBoolean(
        getIsInvalidating());
    hash = (37 * hash) + UUID_FIELD_NUMBER;
    hash = (53 * hash) + getUuid().hashCode();
    hash = (37 * hash) + PROPERTIES_KEEP_ORIGINAL_NAME_FIELD_NUMBER;
    hash = (53 * hash) + com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.hashBoolean(
        getPropertiesKeepOriginalName());
    if (getInstanceTypeCount() > 0) {
      hash = (37 * hash) + INSTANCE_TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getInstanceTypeList().hashCode();
    }
    if (getPrototypeCount() > 0) {
      hash = (37 * hash) + PROTOTYPE_FIELD_NUMBER;
      hash = (53 * hash) + getPrototypeList().hashCode();
    }
    hash = (37 * hash) + MARKED_CONSTRUCTOR_FIELD_NUMBER;
    hash = (53 * hash) + com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.hashBoolean(
        getMarkedConstructor());
    if (getOwnPropertyCount() > 0) {
      hash = (37 * hash) + OWN_PROPERTY_FIELD_NUMBER;
      hash = (53 * hash) + getOwnPropertyList().hashCode();
    }
    hash = (37 * hash) + CLOSURE_ASSERT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.hashBoolean(
        getClosureAssert());
    if (hasDebugInfo()) {
      hash = (37 * hash) + DEBUG_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getDebugInfo().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ObjectTypeProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ObjectTypeProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ObjectTypeProto parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ObjectTypeProto parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ObjectTypeProto parseFrom(byte[] data)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ObjectTypeProto parseFrom(
      byte[] data,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ObjectTypeProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ObjectTypeProto parseFrom(
      java.io.InputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ObjectTypeProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ObjectTypeProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ObjectTypeProto parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ObjectTypeProto parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ObjectTypeProto prototype) {
    // Built by merging, so only non-default fields of prototype are carried over; the result is
    // equal to it either way.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance gets a fresh builder without a merge, which is the same result at lower
    // cost.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.ObjectTypeProto}
   */
  public static final class Builder extends
      com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.ObjectTypeProto)
      ObjectTypeProtoOrBuilder {
    public static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Types.internal_static_jscomp_ObjectTypeProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Types.internal_static_jscomp_ObjectTypeProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectTypeProto.class, Builder.class);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When field builders are forced on, the two message lists switch to builder mode at
      // construction, which nulls instanceType_ and prototype_.
      if (com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getInstanceTypeFieldBuilder();
        getPrototypeFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      isInvalidating_ = false;

      uuid_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.EMPTY;

      propertiesKeepOriginalName_ = false;

      // A list held by a field builder is cleared in place, keeping the builder; otherwise the
      // list is reset to the shared empty one and its mutable bit cleared.
      if (instanceTypeBuilder_ == null) {
        instanceType_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        instanceTypeBuilder_.clear();
      }
      if (prototypeBuilder_ == null) {
        prototype_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        prototypeBuilder_.clear();
      }
      markedConstructor_ = false;

      ownProperty_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000004);
      closureAssert_ = false;

      // Both branches drop the value; the second also discards the field builder, so a previously
      // handed-out DebugInfo.Builder is detached from this builder.
      if (debugInfoBuilder_ == null) {
        debugInfo_ = null;
      } else {
        debugInfo_ = null;
        debugInfoBuilder_ = null;
      }
      return this;
    }

    @Override
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Types.internal_static_jscomp_ObjectTypeProto_descriptor;
    }

    @Override
    public ObjectTypeProto getDefaultInstanceForType() {
      return ObjectTypeProto.getDefaultInstance();
    }

    @Override
    public ObjectTypeProto build() {
      // build and buildPartial differ only in the initialization check, which always passes here
      // because the message has no required fields.
      ObjectTypeProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ObjectTypeProto buildPartial() {
      // The built message takes over the builder's lists without copying; each list is frozen
      // first and its mutable bit cleared, so further edits on this builder copy the list instead
      // of changing the built message.
      ObjectTypeProto result = new ObjectTypeProto(this);
      int from_bitField0_ = bitField0_;
      result.isInvalidating_ = isInvalidating_;
      result.uuid_ = uuid_;
      result.propertiesKeepOriginalName_ = propertiesKeepOriginalName_;
      // Once a field builder exists it owns the list and instanceType_ is null, so each repeated
      // field has two storage modes and every accessor must branch on which one is active.
      if (instanceTypeBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          instanceType_ = java.util.Collections.unmodifiableList(instanceType_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.instanceType_ = instanceType_;
      } else {
        result.instanceType_ = instanceTypeBuilder_.build();
      }
      if (prototypeBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          prototype_ = java.util.Collections.unmodifiableList(prototype_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.prototype_ = prototype_;
      } else {
        result.prototype_ = prototypeBuilder_.build();
      }
      result.markedConstructor_ = markedConstructor_;
      // The int list is frozen in place and then shared; clearing bit 0x4 forces
      // ensureOwnPropertyIsMutable to copy before any later write.
      if (((bitField0_ & 0x00000004) != 0)) {
        ownProperty_.makeImmutable(); // when Builder is built, Internal.ProtobufList becomes immutable
        bitField0_ = (bitField0_ & ~0x00000004);
      }
      result.ownProperty_ = ownProperty_;
      result.closureAssert_ = closureAssert_;
      if (debugInfoBuilder_ == null) {
        result.debugInfo_ = debugInfo_;
      } else {
        result.debugInfo_ = debugInfoBuilder_.build();
      }
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.javascript.jscomp.jarjar.com.google.protobuf.Message other) {
      if (other instanceof ObjectTypeProto) {
        return mergeFrom((ObjectTypeProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ObjectTypeProto other) {
      // Merging the shared default instance is a no-op; comparison is by identity, so an equal but
      // distinct empty message still goes through the field checks below.
      if (other == ObjectTypeProto.getDefaultInstance()) return this;
      // Singular scalars are overwritten only when the other message holds a non-default value, so
      // a merge can set a flag to true but never back to false.
      if (other.getIsInvalidating() != false) {
        setIsInvalidating(other.getIsInvalidating());
      }
      // The check is by identity with the shared empty constant; any other ByteString, empty or
      // not, replaces the current uuid.
      if (other.getUuid() != com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.EMPTY) {
        setUuid(other.getUuid());
      }
      if (other.getPropertiesKeepOriginalName() != false) {
        setPropertiesKeepOriginalName(other.getPropertiesKeepOriginalName());
      }
      // Repeated fields are appended, never replaced: merging [a] into [b] yields [b, a].
      if (instanceTypeBuilder_ == null) {
        if (!other.instanceType_.isEmpty()) {
          // When this builder's list is empty it shares the other message's immutable list and
          // clears the mutable bit, so the first later edit copies it instead of modifying the
          // other message.
          if (instanceType_.isEmpty()) {
            instanceType_ = other.instanceType_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureInstanceTypeIsMutable();
            instanceType_.addAll(other.instanceType_);
          }
          onChanged();
        }
      } else {
        if (!other.instanceType_.isEmpty()) {
          // With a field builder already in use but empty, it is dropped and the other list shared
          // directly, then recreated only when field builders are forced on.
          if (instanceTypeBuilder_.isEmpty()) {
            instanceTypeBuilder_.dispose();
            instanceTypeBuilder_ = null;
            instanceType_ = other.instanceType_;
            bitField0_ = (bitField0_ & ~0x00000001);
            instanceTypeBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getInstanceTypeFieldBuilder() : null;
          } else {
            instanceTypeBuilder_.addAllMessages(other.instanceType_);
          }
        }
      }
      if (prototypeBuilder_ == null) {
        if (!other.prototype_.isEmpty()) {
          if (prototype_.isEmpty()) {
            prototype_ = other.prototype_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensurePrototypeIsMutable();
            prototype_.addAll(other.prototype_);
          }
          onChanged();
        }
      } else {
        if (!other.prototype_.isEmpty()) {
          if (prototypeBuilder_.isEmpty()) {
            prototypeBuilder_.dispose();
            prototypeBuilder_ = null;
            prototype_ = other.prototype_;
            bitField0_ = (bitField0_ & ~0x00000002);
            prototypeBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getPrototypeFieldBuilder() : null;
          } else {
            prototypeBuilder_.addAllMessages(other.prototype_);
          }
        }
      }
      if (other.getMarkedConstructor() != false) {
        setMarkedConstructor(other.getMarkedConstructor());
      }
      // Same share-or-append rule as the message lists; ownProperty_ keeps duplicates, nothing
      // here deduplicates ids.
      if (!other.ownProperty_.isEmpty()) {
        if (ownProperty_.isEmpty()) {
          ownProperty_ = other.ownProperty_;
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          ensureOwnPropertyIsMutable();
          ownProperty_.addAll(other.ownProperty_);
        }
        onChanged();
      }
      if (other.getClosureAssert() != false) {
        setClosureAssert(other.getClosureAssert());
      }
      // debug_info is merged into any existing value rather than replacing it, concatenating
      // typename lists.
      if (other.hasDebugInfo()) {
        mergeDebugInfo(other.getDebugInfo());
      }
      // Unknown fields from both messages are combined so neither side's unrecognised data is
      // lost.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      ObjectTypeProto parsedMessage = null;
      try {
        // On a parse error the fields read so far are still merged into this builder in the
        // finally block before the exception propagates, so the builder can hold a partial result
        // afterwards.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException e) {
        parsedMessage = (ObjectTypeProto) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the failure came from the
        // stream rather than from malformed data.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private boolean isInvalidating_ ;
    /**
     * <pre>
     * If this object is instantiated (even via `X.prototype.set` or similar),
     * then subsequent type inference through refs of `X.prototype` should be
     * invalidated. This field should be set true if a toplevel expression
     * statement like `X.prototype.field = ...` was seen.
     *
     * Not really top-level, as far as the typechecker is concerned.
     * </pre>
     *
     * <code>bool is_invalidating = 2;</code>
     * @return The isInvalidating.
     */
    public boolean getIsInvalidating() {
      return isInvalidating_;
    }
    /**
     * <pre>
     * If this object is instantiated (even via `X.prototype.set` or similar),
     * then subsequent type inference through refs of `X.prototype` should be
     * invalidated. This field should be set true if a toplevel expression
     * statement like `X.prototype.field = ...` was seen.
     *
     * Not really top-level, as far as the typechecker is concerned.
     * </pre>
     *
     * <code>bool is_invalidating = 2;</code>
     * @param value The isInvalidating to set.
     * @return This builder for chaining.
     */
    public Builder setIsInvalidating(boolean value) {
      
      isInvalidating_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * If this object is instantiated (even via `X.prototype.set` or similar),
     * then subsequent type inference through refs of `X.prototype` should be
     * invalidated. This field should be set true if a toplevel expression
     * statement like `X.prototype.field = ...` was seen.
     *
     * Not really top-level, as far as the typechecker is concerned.
     * </pre>
     *
     * <code>bool is_invalidating = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearIsInvalidating() {
      
      isInvalidating_ = false;
      onChanged();
      return this;
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString uuid_ = com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.EMPTY;
    /**
     * <pre>
     * A 16-byte UUID identifying the `ObjectType` from which this proto was
     * created.
     * </pre>
     *
     * <code>bytes uuid = 3;</code>
     * @return The uuid.
     */
    public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString getUuid() {
      return uuid_;
    }
    /**
     * <pre>
     * A 16-byte UUID identifying the `ObjectType` from which this proto was
     * created.
     * </pre>
     *
     * <code>bytes uuid = 3;</code>
     * @param value The uuid to set.
     * @return This builder for chaining.
     */
    public Builder setUuid(com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString value) {
      // Null is rejected; an absent uuid is represented by the empty byte string instead.
      if (value == null) {
    throw new NullPointerException();
  }
  
      uuid_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * A 16-byte UUID identifying the `ObjectType` from which this proto was
     * created.
     * </pre>
     *
     * <code>bytes uuid = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearUuid() {
      
      // Resets to the default instance's uuid, the empty byte string.
      uuid_ = getDefaultInstance().getUuid();
      onChanged();
      return this;
    }

    private boolean propertiesKeepOriginalName_ ;
    /**
     * <pre>
     * Even if `options.propertiesKeepOriginalName = true` for the current
     * compilation, some previous compilation might have been compiled with
     * `options.propertiesKeepOriginalName = false`. When recycling globalTypeInfo,
     * we track which types might be affected by the mungers that
     * `options.propertiesKeepOriginalName = false` enables.
     * </pre>
     *
     * <code>bool properties_keep_original_name = 4;</code>
     * @return The propertiesKeepOriginalName.
     */
    public boolean getPropertiesKeepOriginalName() {
      return propertiesKeepOriginalName_;
    }
    /**
     * <pre>
     * Even if `options.propertiesKeepOriginalName = true` for the current
     * compilation, some previous compilation might have been compiled with
     * `options.propertiesKeepOriginalName = false`. When recycling globalTypeInfo,
     * we track which types might be affected by the mungers that
     * `options.propertiesKeepOriginalName = false` enables.
     * </pre>
     *
     * <code>bool properties_keep_original_name = 4;</code>
     * @param value The propertiesKeepOriginalName to set.
     * @return This builder for chaining.
     */
    public Builder setPropertiesKeepOriginalName(boolean value) {
      
      propertiesKeepOriginalName_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Even if `options.propertiesKeepOriginalName = true` for the current
     * compilation, some previous compilation might have been compiled with
     * `options.propertiesKeepOriginalName = false`. When recycling globalTypeInfo,
     * we track which types might be affected by the mungers that
     * `options.propertiesKeepOriginalName = false` enables.
     * </pre>
     *
     * <code>bool properties_keep_original_name = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearPropertiesKeepOriginalName() {
      
      propertiesKeepOriginalName_ = false;
      onChanged();
      return this;
    }

    private List<TypePointer> instanceType_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the list may be shared with a built message or another message after a merge,
     * so it is copied once and the bit marks it as privately owned.
     */
    private void ensureInstanceTypeIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        instanceType_ = new java.util.ArrayList<TypePointer>(instanceType_);
        bitField0_ |= 0x00000001;
       }
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        TypePointer, TypePointer.Builder, TypePointerOrBuilder> instanceTypeBuilder_;

    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public List<TypePointer> getInstanceTypeList() {
      if (instanceTypeBuilder_ == null) {
        // The view is read-only but live, so it reflects later changes made through this builder.
        return java.util.Collections.unmodifiableList(instanceType_);
      } else {
        return instanceTypeBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public int getInstanceTypeCount() {
      if (instanceTypeBuilder_ == null) {
        return instanceType_.size();
      } else {
        return instanceTypeBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public TypePointer getInstanceType(int index) {
      if (instanceTypeBuilder_ == null) {
        return instanceType_.get(index);
      } else {
        return instanceTypeBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder setInstanceType(
        int index, TypePointer value) {
      if (instanceTypeBuilder_ == null) {
        // The null check is only needed in list mode; in field-builder mode setMessage does its
        // own checking.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstanceTypeIsMutable();
        instanceType_.set(index, value);
        onChanged();
      } else {
        // Field-builder mode does not call onChanged here; the field builder notifies the parent
        // itself.
        instanceTypeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder setInstanceType(
        int index, TypePointer.Builder builderForValue) {
      if (instanceTypeBuilder_ == null) {
        ensureInstanceTypeIsMutable();
        // The nested builder is built immediately, so later changes to builderForValue do not
        // reach this list.
        instanceType_.set(index, builderForValue.build());
        onChanged();
      } else {
        instanceTypeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder addInstanceType(TypePointer value) {
      if (instanceTypeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstanceTypeIsMutable();
        instanceType_.add(value);
        onChanged();
      } else {
        instanceTypeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder addInstanceType(
        int index, TypePointer value) {
      if (instanceTypeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInstanceTypeIsMutable();
        instanceType_.add(index, value);
        onChanged();
      } else {
        instanceTypeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder addInstanceType(
        TypePointer.Builder builderForValue) {
      if (instanceTypeBuilder_ == null) {
        ensureInstanceTypeIsMutable();
        instanceType_.add(builderForValue.build());
        onChanged();
      } else {
        instanceTypeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder addInstanceType(
        int index, TypePointer.Builder builderForValue) {
      if (instanceTypeBuilder_ == null) {
        ensureInstanceTypeIsMutable();
        instanceType_.add(index, builderForValue.build());
        onChanged();
      } else {
        instanceTypeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder addAllInstanceType(
        Iterable<? extends TypePointer> values) {
      if (instanceTypeBuilder_ == null) {
        ensureInstanceTypeIsMutable();
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, instanceType_);
        onChanged();
      } else {
        instanceTypeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder clearInstanceType() {
      if (instanceTypeBuilder_ == null) {
        instanceType_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        instanceTypeBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public Builder removeInstanceType(int index) {
      if (instanceTypeBuilder_ == null) {
        ensureInstanceTypeIsMutable();
        instanceType_.remove(index);
        onChanged();
      } else {
        instanceTypeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public TypePointer.Builder getInstanceTypeBuilder(
        int index) {
      // Obtaining a nested builder permanently switches this field to field-builder mode.
      return getInstanceTypeFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public TypePointerOrBuilder getInstanceTypeOrBuilder(
        int index) {
      if (instanceTypeBuilder_ == null) {
        return instanceType_.get(index);
      } else {
        return instanceTypeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public List<? extends TypePointerOrBuilder>
         getInstanceTypeOrBuilderList() {
      if (instanceTypeBuilder_ != null) {
        return instanceTypeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(instanceType_);
      }
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public TypePointer.Builder addInstanceTypeBuilder() {
      return getInstanceTypeFieldBuilder().addBuilder(
          TypePointer.getDefaultInstance());
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public TypePointer.Builder addInstanceTypeBuilder(
        int index) {
      return getInstanceTypeFieldBuilder().addBuilder(
          index, TypePointer.getDefaultInstance());
    }
    /**
     * <pre>
     * The `xid` of the instance type associated with this object type, if it
     * has one. If there's multiple, it means that there are multiple xid's
     * but the instance types are `reverseInstanceType`'d together.
     * In that case, later TypePointers take precedence (which means that the
     * head of the list is the greatest, type-wise, and the tail of the list
     * has the 'original' types)
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer instance_type = 5;</code>
     */
    public List<TypePointer.Builder>
         getInstanceTypeBuilderList() {
      return getInstanceTypeFieldBuilder().getBuilderList();
    }
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        TypePointer, TypePointer.Builder, TypePointerOrBuilder>
        getInstanceTypeFieldBuilder() {
      // Created lazily from the current list; the mutable bit tells the field builder whether it
      // may take ownership of the list or must copy it first. instanceType_ is then nulled so no
      // stale copy is read.
      if (instanceTypeBuilder_ == null) {
        instanceTypeBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
            TypePointer, TypePointer.Builder, TypePointerOrBuilder>(
                instanceType_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        instanceType_ = null;
      }
      return instanceTypeBuilder_;
    }

    private List<TypePointer> prototype_ =
      java.util.Collections.emptyList();
    /**
     * Same copy-on-write rule as ensureInstanceTypeIsMutable, using bit 0x2.
     */
    private void ensurePrototypeIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        prototype_ = new java.util.ArrayList<TypePointer>(prototype_);
        bitField0_ |= 0x00000002;
       }
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        TypePointer, TypePointer.Builder, TypePointerOrBuilder> prototypeBuilder_;

    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public List<TypePointer> getPrototypeList() {
      if (prototypeBuilder_ == null) {
        return java.util.Collections.unmodifiableList(prototype_);
      } else {
        return prototypeBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public int getPrototypeCount() {
      if (prototypeBuilder_ == null) {
        return prototype_.size();
      } else {
        return prototypeBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public TypePointer getPrototype(int index) {
      if (prototypeBuilder_ == null) {
        return prototype_.get(index);
      } else {
        return prototypeBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder setPrototype(
        int index, TypePointer value) {
      if (prototypeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePrototypeIsMutable();
        prototype_.set(index, value);
        onChanged();
      } else {
        prototypeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder setPrototype(
        int index, TypePointer.Builder builderForValue) {
      if (prototypeBuilder_ == null) {
        ensurePrototypeIsMutable();
        prototype_.set(index, builderForValue.build());
        onChanged();
      } else {
        prototypeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder addPrototype(TypePointer value) {
      if (prototypeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePrototypeIsMutable();
        prototype_.add(value);
        onChanged();
      } else {
        prototypeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder addPrototype(
        int index, TypePointer value) {
      if (prototypeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePrototypeIsMutable();
        prototype_.add(index, value);
        onChanged();
      } else {
        prototypeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder addPrototype(
        TypePointer.Builder builderForValue) {
      if (prototypeBuilder_ == null) {
        ensurePrototypeIsMutable();
        prototype_.add(builderForValue.build());
        onChanged();
      } else {
        prototypeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder addPrototype(
        int index, TypePointer.Builder builderForValue) {
      if (prototypeBuilder_ == null) {
        ensurePrototypeIsMutable();
        prototype_.add(index, builderForValue.build());
        onChanged();
      } else {
        prototypeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder addAllPrototype(
        Iterable<? extends TypePointer> values) {
      if (prototypeBuilder_ == null) {
        ensurePrototypeIsMutable();
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, prototype_);
        onChanged();
      } else {
        prototypeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder clearPrototype() {
      if (prototypeBuilder_ == null) {
        prototype_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        prototypeBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public Builder removePrototype(int index) {
      if (prototypeBuilder_ == null) {
        ensurePrototypeIsMutable();
        prototype_.remove(index);
        onChanged();
      } else {
        prototypeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public TypePointer.Builder getPrototypeBuilder(
        int index) {
      return getPrototypeFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public TypePointerOrBuilder getPrototypeOrBuilder(
        int index) {
      if (prototypeBuilder_ == null) {
        return prototype_.get(index);
      } else {
        return prototypeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public List<? extends TypePointerOrBuilder>
         getPrototypeOrBuilderList() {
      if (prototypeBuilder_ != null) {
        return prototypeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(prototype_);
      }
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public TypePointer.Builder addPrototypeBuilder() {
      return getPrototypeFieldBuilder().addBuilder(
          TypePointer.getDefaultInstance());
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public TypePointer.Builder addPrototypeBuilder(
        int index) {
      return getPrototypeFieldBuilder().addBuilder(
          index, TypePointer.getDefaultInstance());
    }
    /**
     * <pre>
     * The type for `X.prototype`, if this ObjectTypeProto represents a
     * `TemplatizedType` of `Object`. Multiple prototypes will be here for anonymous
     * object types thta are joined together. Otherwise, this will be empty.
     * </pre>
     *
     * <code>repeated .jscomp.TypePointer prototype = 6;</code>
     */
    public List<TypePointer.Builder>
         getPrototypeBuilderList() {
      return getPrototypeFieldBuilder().getBuilderList();
    }
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
        TypePointer, TypePointer.Builder, TypePointerOrBuilder>
        getPrototypeFieldBuilder() {
      // Same handover as getInstanceTypeFieldBuilder: after this, prototype_ is null and only
      // prototypeBuilder_ holds the elements.
      if (prototypeBuilder_ == null) {
        prototypeBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3<
            TypePointer, TypePointer.Builder, TypePointerOrBuilder>(
                prototype_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        prototype_ = null;
      }
      return prototypeBuilder_;
    }

    private boolean markedConstructor_ ;
    /**
     * <pre>
     * False iff it's on a list of known-false cases, like {@code @record}
     * interfaces.
     * </pre>
     *
     * <code>bool marked_constructor = 7;</code>
     * @return The markedConstructor.
     */
    public boolean getMarkedConstructor() {
      return markedConstructor_;
    }
    /**
     * <pre>
     * False iff it's on a list of known-false cases, like {@code @record}
     * interfaces.
     * </pre>
     *
     * <code>bool marked_constructor = 7;</code>
     * @param value The markedConstructor to set.
     * @return This builder for chaining.
     */
    public Builder setMarkedConstructor(boolean value) {
      
      markedConstructor_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * False iff it's on a list of known-false cases, like {@code @record}
     * interfaces.
     * </pre>
     *
     * <code>bool marked_constructor = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearMarkedConstructor() {
      
      markedConstructor_ = false;
      onChanged();
      return this;
    }

    private com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal.IntList ownProperty_ = emptyIntList();
    /**
     * mutableCopy makes a private copy before the first write because the current list may be the
     * shared empty one or a list frozen by buildPartial or taken from a merge.
     */
    private void ensureOwnPropertyIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        ownProperty_ = mutableCopy(ownProperty_);
        bitField0_ |= 0x00000004;
       }
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @return A list containing the ownProperty.
     */
    public List<Integer>
        getOwnPropertyList() {
      // With the bit set the list is mutable and must be wrapped; without it the list is already
      // immutable and is returned directly.
      return ((bitField0_ & 0x00000004) != 0) ?
               java.util.Collections.unmodifiableList(ownProperty_) : ownProperty_;
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @return The count of ownProperty.
     */
    public int getOwnPropertyCount() {
      return ownProperty_.size();
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @param index The index of the element to return.
     * @return The ownProperty at the given index.
     */
    public int getOwnProperty(int index) {
      return ownProperty_.getInt(index);
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @param index The index to set the value at.
     * @param value The ownProperty to set.
     * @return This builder for chaining.
     */
    public Builder setOwnProperty(
        int index, int value) {
      ensureOwnPropertyIsMutable();
      ownProperty_.setInt(index, value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @param value The ownProperty to add.
     * @return This builder for chaining.
     */
    public Builder addOwnProperty(int value) {
      ensureOwnPropertyIsMutable();
      ownProperty_.addInt(value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @param values The ownProperty to add.
     * @return This builder for chaining.
     */
    public Builder addAllOwnProperty(
        Iterable<? extends Integer> values) {
      ensureOwnPropertyIsMutable();
      // Each element is added in order; a null element in values causes an exception partway,
      // after the earlier ones have been added.
      com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, ownProperty_);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The string_ids in `NameProto.string` of each of the own keys of this
     * object type or its prototypes.
     * </pre>
     *
     * <code>repeated int32 own_property = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearOwnProperty() {
      ownProperty_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }

    private boolean closureAssert_ ;
    /**
     * <pre>
     * Assert that calls invalidation on X works under closure semantics, where
     * multiple goog.provide X are merged.
     * </pre>
     *
     * <code>bool closure_assert = 9;</code>
     * @return The closureAssert.
     */
    public boolean getClosureAssert() {
      return closureAssert_;
    }
    /**
     * <pre>
     * Assert that calls invalidation on X works under closure semantics, where
     * multiple goog.provide X are merged.
     * </pre>
     *
     * <code>bool closure_assert = 9;</code>
     * @param value The closureAssert to set.
     * @return This builder for chaining.
     */
    public Builder setClosureAssert(boolean value) {
      
      closureAssert_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Assert that calls invalidation on X works under closure semantics, where
     * multiple goog.provide X are merged.
     * </pre>
     *
     * <code>bool closure_assert = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearClosureAssert() {
      
      closureAssert_ = false;
      onChanged();
      return this;
    }

    private DebugInfo debugInfo_;
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder> debugInfoBuilder_;
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     * @return Whether the debugInfo field is set.
     */
    public boolean hasDebugInfo() {
      // A field builder counts as presence even if nothing was set on it, so getDebugInfoBuilder
      // alone makes hasDebugInfo true.
      return debugInfoBuilder_ != null || debugInfo_ != null;
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     * @return The debugInfo.
     */
    public DebugInfo getDebugInfo() {
      if (debugInfoBuilder_ == null) {
        return debugInfo_ == null ? DebugInfo.getDefaultInstance() : debugInfo_;
      } else {
        return debugInfoBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public Builder setDebugInfo(DebugInfo value) {
      if (debugInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        debugInfo_ = value;
        onChanged();
      } else {
        // In field-builder mode the new value goes through the field builder, which notifies the
        // parent itself.
        debugInfoBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public Builder setDebugInfo(
        DebugInfo.Builder builderForValue) {
      if (debugInfoBuilder_ == null) {
        // builderForValue is built at call time; later changes to it are not seen.
        debugInfo_ = builderForValue.build();
        onChanged();
      } else {
        debugInfoBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public Builder mergeDebugInfo(DebugInfo value) {
      // If a value already exists the two are combined into a new message; otherwise the argument
      // is stored as is and shared.
      if (debugInfoBuilder_ == null) {
        if (debugInfo_ != null) {
          debugInfo_ =
            DebugInfo.newBuilder(debugInfo_).mergeFrom(value).buildPartial();
        } else {
          debugInfo_ = value;
        }
        onChanged();
      } else {
        debugInfoBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public Builder clearDebugInfo() {
      if (debugInfoBuilder_ == null) {
        debugInfo_ = null;
        onChanged();
      } else {
        debugInfo_ = null;
        debugInfoBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public DebugInfo.Builder getDebugInfoBuilder() {
      
      // onChanged is called before handing out the nested builder because the caller may edit it
      // and this builder has no other way to notice.
      onChanged();
      return getDebugInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    public DebugInfoOrBuilder getDebugInfoOrBuilder() {
      if (debugInfoBuilder_ != null) {
        return debugInfoBuilder_.getMessageOrBuilder();
      } else {
        return debugInfo_ == null ?
            DebugInfo.getDefaultInstance() : debugInfo_;
      }
    }
    /**
     * <pre>
     * Optional information for debugging.
     * </pre>
     *
     * <code>.jscomp.ObjectTypeProto.DebugInfo debug_info = 15;</code>
     */
    private com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
        DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder>
        getDebugInfoFieldBuilder() {
      if (debugInfoBuilder_ == null) {
        // Seeded with the current value, or the empty default when none is set; debugInfo_ is
        // nulled so the field builder is the single source from here on.
        debugInfoBuilder_ = new com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3<
            DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder>(
                getDebugInfo(),
                getParentForChildren(),
                isClean());
        debugInfo_ = null;
      }
      return debugInfoBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.ObjectTypeProto)
  }

  // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.ObjectTypeProto)
  private static final ObjectTypeProto DEFAULT_INSTANCE;
  static {
    // The shared default instance has every field at its default and is what an unset field or an
    // empty parse compares equal to.
    DEFAULT_INSTANCE = new ObjectTypeProto();
  }

  public static ObjectTypeProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The parser constructs a new message straight from the stream; parsePartialFrom skips the
   * initialization check, which cannot fail here anyway.
   */
  private static final com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<ObjectTypeProto>
      PARSER = new com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractParser<ObjectTypeProto>() {
    @Override
    public ObjectTypeProto parsePartialFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream input,
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException {
      return new ObjectTypeProto(input, extensionRegistry);
    }
  };

  public static com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<ObjectTypeProto> parser() {
    return PARSER;
  }

  @Override
  public com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser<ObjectTypeProto> getParserForType() {
    return PARSER;
  }

  @Override
  public ObjectTypeProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Read access to the fields of {@code com.google.javascript.jscomp.serialization.ObjectTypeProto.DebugInfo}.
   */
  public interface DebugInfoOrBuilder extends
      MessageOrBuilder {
    /**
     * Read-only access shared by DebugInfo and its Builder, so code can inspect either without
     * building.
     */
    List<String> getTypenameList();

    int getTypenameCount();

    String getTypename(int index);

    com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString getTypenameBytes(int index);
  }

}
