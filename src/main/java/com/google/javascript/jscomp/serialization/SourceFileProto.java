/*
 * Holds one source file's record as an immutable protocol buffer message: a filename, a source
 * kind, and at most one loader, which is either inline contents, a file on disk or an entry inside
 * a zip archive. A private constructor reads bytes by walking wire tags, and writeTo writes them
 * back, leaving out plain fields that still hold their defaults. Instances come from PARSER or
 * from the mutable Builder, whose buildPartial copies its state into a fresh message. The nested
 * FileOnDisk and ZipEntryOnDisk messages follow the same parse, build and merge pattern. The three
 * loader members share one slot, loader_, and the integer loaderCase_ says which member that slot
 * holds.
 */
package com.google.javascript.jscomp.serialization;

import com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractParser;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Internal;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Message;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.MessageOrBuilder;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.ProtocolMessageEnum;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Immutable once built. Field values are set only by the parsing constructor or by
 * Builder.buildPartial. Later, getters may swap a string field between its String and ByteString
 * forms, but they never change the value it stands for.
 */
public  final class SourceFileProto extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.SourceFileProto)
    SourceFileProtoOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SourceFileProto.newBuilder() to construct.
  private SourceFileProto(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the empty defaults: an empty filename and kind 0 (NOT_SPECIFIED). loaderCase_ starts at 0
   * from its field initializer, so no loader is set. DEFAULT_INSTANCE, newInstance and the parsing
   * constructor all start from this state.
   */
  private SourceFileProto() {
    filename_ = "";
    sourceKind_ = 0;
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Gives the runtime a blank message that has the same defaults as DEFAULT_INSTANCE.
    return new SourceFileProto();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private SourceFileProto(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starts from the defaults, so any field missing from the input keeps its empty value.
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Tags this schema does not name are collected here, so they survive a parse and are written
    // again by writeTo.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and the wire type as (number << 3) | type. For example,
        // 10 = (1 << 3) | 2 is field 1 as a length-delimited string, 34 = (4 << 3) | 2 is field 4
        // as an embedded message, and 40 = (5 << 3) | 0 is field 5 as a varint. A tag of 0 means
        // the input has ended.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Field 1, the filename. If it appears twice on the wire, the last value wins.
          case 10: {
            String s = input.readStringRequireUtf8();

            filename_ = s;
            break;
          }
          // Field 2, preloaded contents, belongs to the loader group. Setting loaderCase_ to 2
          // drops whatever loader an earlier tag stored, so the last loader tag on the wire
          // decides the case.
          case 18: {
            String s = input.readStringRequireUtf8();
            loaderCase_ = 2;
            loader_ = s;
            break;
          }
          // Field 3, file on disk. If the previous loader was also a FileOnDisk, the new copy is
          // merged into it, and its non-empty strings win. Otherwise the new copy replaces the old
          // loader. Example: an earlier copy with actual_path a and charset UTF-8, followed by one
          // with only actual_path b, gives actual_path b with charset UTF-8.
          case 26: {
            FileOnDisk.Builder subBuilder = null;
            if (loaderCase_ == 3) {
              subBuilder = ((FileOnDisk) loader_).toBuilder();
            }
            loader_ =
                input.readMessage(FileOnDisk.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((FileOnDisk) loader_);
              loader_ = subBuilder.buildPartial();
            }
            loaderCase_ = 3;
            break;
          }
          // Field 4, zip entry. It follows the same rule as field 3: it is merged into an earlier
          // ZipEntryOnDisk, or it replaces any other loader.
          case 34: {
            ZipEntryOnDisk.Builder subBuilder = null;
            if (loaderCase_ == 4) {
              subBuilder = ((ZipEntryOnDisk) loader_).toBuilder();
            }
            loader_ =
                input.readMessage(ZipEntryOnDisk.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((ZipEntryOnDisk) loader_);
              loader_ = subBuilder.buildPartial();
            }
            loaderCase_ = 4;
            break;
          }
          // Keeps the raw enum number even when no SourceKind constant matches it.
          // getSourceKindValue then still returns that number, and getSourceKind maps it to
          // UNRECOGNIZED.
          case 40: {
            int rawValue = input.readEnum();

            sourceKind_ = rawValue;
            break;
          }
          // Any other tag goes into the unknown set. A false return from parseUnknownField stops
          // the loop, just as tag 0 does.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message, so callers such as Builder.mergeFrom can still merge
      // what was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Wraps plain I/O failures, so every failure leaves this constructor as an
      // InvalidProtocolBufferException that carries the partial message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so a partial message attached to an exception also carries
      // the unknown fields read up to that point.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * Schema descriptor for this message, held by SourceFile. The accessor table below and the
   * SourceKind enum descriptor both come from it.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return SourceFile.internal_static_jscomp_SourceFileProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use. The generic
    // setField, clearField and clearOneof calls in the Builder go through this table.
    return SourceFile.internal_static_jscomp_SourceFileProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SourceFileProto.class, Builder.class);
  }

  /**
   * Protobuf enum {@code com.google.javascript.jscomp.serialization.SourceFileProto.SourceKind}
   */
  public enum SourceKind
      implements ProtocolMessageEnum {
    /**
     * <code>NOT_SPECIFIED = 0;</code>
     */
    NOT_SPECIFIED(0),
    /**
     * <code>EXTERN = 1;</code>
     */
    EXTERN(1),
    /**
     * <code>CODE = 2;</code>
     */
    CODE(2),
    /**
     * Stands for any stored number other than 0, 1 or 2. It has no number of its own, so getNumber
     * throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>NOT_SPECIFIED = 0;</code>
     */
    public static final int NOT_SPECIFIED_VALUE = 0;
    /**
     * <code>EXTERN = 1;</code>
     */
    public static final int EXTERN_VALUE = 1;
    /**
     * <code>CODE = 2;</code>
     */
    public static final int CODE_VALUE = 2;


    /**
     * Returns the wire number. Builder.setSourceKind calls this method, so passing UNRECOGNIZED
     * there ends in the exception below.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static SourceKind valueOf(int value) {
      // Same result as forNumber. Both getSourceKind methods in this file call this overload.
      return forNumber(value);
    }

    /**
     * Maps a wire number to a constant, or to null for anything else, such as 7. getSourceKind
     * turns that null into UNRECOGNIZED.
     */
    public static SourceKind forNumber(int value) {
      switch (value) {
        case 0: return NOT_SPECIFIED;
        case 1: return EXTERN;
        case 2: return CODE;
        default: return null;
      }
    }

    /**
     * Lookup table that the protobuf runtime uses to resolve numbers. It delegates to forNumber.
     */
    public static Internal.EnumLiteMap<SourceKind>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        SourceKind> internalValueMap =
          new Internal.EnumLiteMap<SourceKind>() {
            public SourceKind findValueByNumber(int number) {
              return SourceKind.forNumber(number);
            }
          };

    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Relies on each constant's ordinal matching its position among the descriptor's values.
      // NOT_SPECIFIED, EXTERN and CODE are declared in wire order at ordinals 0, 1 and 2.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // SourceKind is the first enum type nested in the SourceFileProto descriptor, at index 0.
      return SourceFileProto.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached once because values() returns a new array copy on every call.
     */
    private static final SourceKind[] VALUES = values();

    public static SourceKind valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors from another enum type, because their index would point at the
      // wrong constant here.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Treats an index of -1 as a value outside the schema and returns UNRECOGNIZED instead of
      // indexing VALUES.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private SourceKind(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.google.javascript.jscomp.serialization.SourceFileProto.SourceKind)
  }

  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk}
   */
  public  static final class FileOnDisk extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk)
      FileOnDiskOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use FileOnDisk.newBuilder() to construct.
    private FileOnDisk(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Nested message that names a file by its path and charset. Both fields default to empty
     * strings, and writeTo leaves empty strings out.
     */
    private FileOnDisk() {
      actualPath_ = "";
      charset_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      // Gives the runtime a blank FileOnDisk with empty path and charset.
      return new FileOnDisk();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads a FileOnDisk from the tag stream. Tag 10 is actual_path (field 1) and tag 18 is
     * charset (field 2), each a UTF-8 string; any other tag is kept as unknown. PARSER calls this
     * constructor, including when SourceFileProto reads its field 3 through readMessage.
     */
    private FileOnDisk(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Tag 0 marks the end of this message's bytes, whether it stands alone or is embedded
          // with a length prefix.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 fails the parse on bytes that are not valid UTF-8, so
              // actual_path never holds a malformed string.
              String s = input.readStringRequireUtf8();

              actualPath_ = s;
              break;
            }
            case 18: {
              String s = input.readStringRequireUtf8();

              charset_ = s;
              break;
            }
            default: {
              // Unnamed tags are kept so that a later writeTo emits them again.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partial FileOnDisk, so an enclosing parse or Builder.mergeFrom can keep
        // what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // The unknown fields are frozen even on failure, so the partial message is complete up to
        // the point where reading stopped.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Descriptor of the nested FileOnDisk type, held by SourceFile.
      return SourceFile.internal_static_jscomp_SourceFileProto_FileOnDisk_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SourceFile.internal_static_jscomp_SourceFileProto_FileOnDisk_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FileOnDisk.class, Builder.class);
    }

    public static final int ACTUAL_PATH_FIELD_NUMBER = 1;
    /**
     * Holds either a String or the UTF-8 ByteString read from the wire. The two getters below
     * convert on demand and store the converted form back, so whichever form was last asked for is
     * cached. Because the field is volatile, other threads see the swapped reference.
     */
    private volatile Object actualPath_;
    /**
     * <code>string actual_path = 1;</code>
     * @return The actualPath.
     */
    @Override
    public String getActualPath() {
      // Returns at once when the String form is already cached.
      Object ref = actualPath_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        // Decodes and caches the String. A later getActualPathBytes call encodes it again and
        // swaps the bytes back in.
        String s = bs.toStringUtf8();
        actualPath_ = s;
        return s;
      }
    }
    /**
     * <code>string actual_path = 1;</code>
     * @return The bytes for actualPath.
     */
    @Override
    public ByteString
        getActualPathBytes() {
      Object ref = actualPath_;
      if (ref instanceof String) {
        // Encodes and caches the bytes. writeTo and getSerializedSize use these bytes to test
        // whether the value is empty.
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        actualPath_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CHARSET_FIELD_NUMBER = 2;
    /**
     * Uses the same String-or-ByteString caching as actualPath_.
     */
    private volatile Object charset_;
    /**
     * <code>string charset = 2;</code>
     * @return The charset.
     */
    @Override
    public String getCharset() {
      Object ref = charset_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        // Decodes once and keeps the String until the bytes are asked for again.
        String s = bs.toStringUtf8();
        charset_ = s;
        return s;
      }
    }
    /**
     * <code>string charset = 2;</code>
     * @return The bytes for charset.
     */
    @Override
    public ByteString
        getCharsetBytes() {
      Object ref = charset_;
      if (ref instanceof String) {
        // Encodes and caches the bytes used by the emptiness checks in writeTo and
        // getSerializedSize.
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        charset_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Three-state cache: -1 means not yet checked, 1 means initialized and 0 means not
     * initialized. FileOnDisk has no required fields, so the first call stores 1 and later calls
     * return early.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields are written in number order, and empty strings are left out. An all-empty
      // FileOnDisk with no unknown fields therefore writes nothing.
      if (!getActualPathBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, actualPath_);
      }
      if (!getCharsetBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, charset_);
      }
      // Unknown fields are written last, so a round trip keeps data that this schema does not
      // name.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize stays -1 until the first computation. The message never changes, so the
      // cached size stays valid.
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      // Follows the same branches as writeTo. The two must change together, because the length
      // prefix written when this message is embedded comes from this size.
      if (!getActualPathBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, actualPath_);
      }
      if (!getCharsetBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, charset_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Identity shortcut. Non-FileOnDisk arguments go to the superclass comparison. Two
      // FileOnDisk values are equal when both strings and the unknown fields match, whichever
      // cached form each side holds, because the getters decode before comparing.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof FileOnDisk)) {
        return super.equals(obj);
      }
      FileOnDisk other = (FileOnDisk) obj;

      // String comparison through the getters, so one side holding bytes and the other a String
      // still compares by content.
      if (!getActualPath()
          .equals(other.getActualPath())) {
        return false;
      }
      if (!getCharset()
          .equals(other.getCharset())) {
        return false;
      }
      if (!unknownFields.equals(other.unknownFields)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // A stored 0 counts as not yet computed, so a hash that happens to come out as 0 is computed
      // again on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Seeds with 41 and the descriptor hash. Each field then adds its number times 37 and its
      // value's hash times 53, and the unknown fields come in last, times 29.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + ACTUAL_PATH_FIELD_NUMBER;
      hash = (53 * hash) + getActualPath().hashCode();
      hash = (37 * hash) + CHARSET_FIELD_NUMBER;
      hash = (53 * hash) + getCharset().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Each of the following parse entry points delegates to PARSER, which runs the private parsing
     * constructor.
     */
    public static FileOnDisk parseFrom(
        java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileOnDisk parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileOnDisk parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileOnDisk parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileOnDisk parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileOnDisk parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The InputStream and CodedInputStream variants can also fail with a plain IOException from
     * the stream, which is why they declare the wider throws clause.
     */
    public static FileOnDisk parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileOnDisk parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form first reads a varint length prefix, so several messages can sit back to
     * back on one stream.
     */
    public static FileOnDisk parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static FileOnDisk parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FileOnDisk parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileOnDisk parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Returns a blank Builder without copying anything, because toBuilder special-cases the
      // default instance.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(FileOnDisk prototype) {
      // Starts blank and merges the prototype, so only the prototype's non-empty strings and its
      // unknown fields are copied in.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // No merge for the default instance, since all of its values are defaults anyway.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // A builder made with a parent reports its changes to that parent through onChanged. This
      // lets an enclosing builder learn of edits made through a nested one.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk)
        FileOnDiskOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return SourceFile.internal_static_jscomp_SourceFileProto_FileOnDisk_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SourceFile.internal_static_jscomp_SourceFileProto_FileOnDisk_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FileOnDisk.class, Builder.class);
      }

      // Construct using com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk.newBuilder()
      private Builder() {
        // The check inside maybeForceBuilderInitialization has an empty body, so construction does
        // nothing further.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (FileOnDisk.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // The superclass clears the unknown fields; the two strings go back to the same defaults
        // the message constructor uses.
        super.clear();
        actualPath_ = "";

        charset_ = "";

        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return SourceFile.internal_static_jscomp_SourceFileProto_FileOnDisk_descriptor;
      }

      @Override
      public FileOnDisk getDefaultInstanceForType() {
        return FileOnDisk.getDefaultInstance();
      }

      @Override
      public FileOnDisk build() {
        // isInitialized always passes for this type, so build and buildPartial return the same
        // result.
        FileOnDisk result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public FileOnDisk buildPartial() {
        // The new message takes the builder's current references. These are String or ByteString
        // objects, and both types are immutable, so sharing them is harmless.
        FileOnDisk result = new FileOnDisk(this);
        result.actualPath_ = actualPath_;
        result.charset_ = charset_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A FileOnDisk takes the field-by-field path below. Any other message goes through the
        // reflective superclass merge.
        if (other instanceof FileOnDisk) {
          return mergeFrom((FileOnDisk)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(FileOnDisk other) {
        // Merging the shared default instance does nothing, not even an unknown-field merge.
        if (other == FileOnDisk.getDefaultInstance()) return this;
        // Only non-empty strings overwrite, so an empty value in other can never clear a field.
        // Example: a builder with actual_path x, merged with an other whose actual_path is empty,
        // keeps x.
        if (!other.getActualPath().isEmpty()) {
          actualPath_ = other.actualPath_;
          onChanged();
        }
        if (!other.getCharset().isEmpty()) {
          charset_ = other.charset_;
          onChanged();
        }
        // Unknown fields are combined rather than replaced.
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
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        FileOnDisk parsedMessage = null;
        try {
          // Parses first and then merges on top of the current state. If parsing fails, the
          // finally block still merges whatever the partial message holds before the exception
          // leaves, so the builder can end up partly updated.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (FileOnDisk) e.getUnfinishedMessage();
          // Rethrows the underlying IOException when the failure came from I/O rather than from
          // malformed data.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder copy of the path, with the same String-or-ByteString caching as the message field.
       */
      private Object actualPath_ = "";
      /**
       * <code>string actual_path = 1;</code>
       * @return The actualPath.
       */
      public String getActualPath() {
        Object ref = actualPath_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          // Caches the decoded String, so repeated reads do not decode again.
          actualPath_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string actual_path = 1;</code>
       * @return The bytes for actualPath.
       */
      public ByteString
          getActualPathBytes() {
        Object ref = actualPath_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          actualPath_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string actual_path = 1;</code>
       * @param value The actualPath to set.
       * @return This builder for chaining.
       */
      public Builder setActualPath(
          String value) {
        // Null is rejected; clearActualPath resets the field to empty instead.
        if (value == null) { throw new NullPointerException(); }

        actualPath_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string actual_path = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearActualPath() {

        // The default instance's value is the empty string.
        actualPath_ = getDefaultInstance().getActualPath();
        onChanged();
        return this;
      }
      /**
       * <code>string actual_path = 1;</code>
       * @param value The bytes for actualPath to set.
       * @return This builder for chaining.
       */
      public Builder setActualPathBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Rejects bytes that are not valid UTF-8, so getActualPath can always decode the field.
        checkByteStringIsUtf8(value);

        actualPath_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the charset, using the same caching scheme as actualPath_.
       */
      private Object charset_ = "";
      /**
       * <code>string charset = 2;</code>
       * @return The charset.
       */
      public String getCharset() {
        Object ref = charset_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          charset_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string charset = 2;</code>
       * @return The bytes for charset.
       */
      public ByteString
          getCharsetBytes() {
        Object ref = charset_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          charset_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string charset = 2;</code>
       * @param value The charset to set.
       * @return This builder for chaining.
       */
      public Builder setCharset(
          String value) {
        // Null is rejected; clearCharset resets the field to empty instead.
        if (value == null) { throw new NullPointerException(); }

        charset_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string charset = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearCharset() {

        // The default instance's value is the empty string.
        charset_ = getDefaultInstance().getCharset();
        onChanged();
        return this;
      }
      /**
       * <code>string charset = 2;</code>
       * @param value The bytes for charset to set.
       * @return This builder for chaining.
       */
      public Builder setCharsetBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Rejects bytes that are not valid UTF-8, so getCharset can always decode the field.
        checkByteStringIsUtf8(value);

        charset_ = value;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk)
    }

    // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk)
    private static final FileOnDisk DEFAULT_INSTANCE;
    static {
      // Shared all-empty FileOnDisk. newBuilder, toBuilder and mergeFrom compare against it by
      // reference, and getters of SourceFileProto return it when file on disk is not the active
      // loader.
      DEFAULT_INSTANCE = new FileOnDisk();
    }

    public static FileOnDisk getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<FileOnDisk>
        PARSER = new AbstractParser<FileOnDisk>() {
      @Override
      public FileOnDisk parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Runs the parsing constructor. AbstractParser supplies the parseFrom overloads on top of
        // this method.
        return new FileOnDisk(input, extensionRegistry);
      }
    };

    public static Parser<FileOnDisk> parser() {
      return PARSER;
    }

    @Override
    public Parser<FileOnDisk> getParserForType() {
      return PARSER;
    }

    @Override
    public FileOnDisk getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk}
   */
  public  static final class ZipEntryOnDisk extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk)
      ZipEntryOnDiskOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use ZipEntryOnDisk.newBuilder() to construct.
    private ZipEntryOnDisk(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Nested message that names an entry inside a zip archive: the archive's path, the entry's
     * name within it, and a charset. All three default to empty strings.
     */
    private ZipEntryOnDisk() {
      zipPath_ = "";
      entryName_ = "";
      charset_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      // Gives the runtime a blank ZipEntryOnDisk with all three strings empty.
      return new ZipEntryOnDisk();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Uses the same tag loop as FileOnDisk, with three string fields: tag 10 is zip_path, 18 is
     * entry_name and 26 is charset, which is field 3, length-delimited, since (3 << 3) | 2 = 26.
     */
    private ZipEntryOnDisk(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              String s = input.readStringRequireUtf8();

              zipPath_ = s;
              break;
            }
            case 18: {
              String s = input.readStringRequireUtf8();

              entryName_ = s;
              break;
            }
            case 26: {
              // A repeated tag overwrites the earlier value, so the last charset on the wire wins.
              String s = input.readStringRequireUtf8();

              charset_ = s;
              break;
            }
            default: {
              // Unnamed tags are kept, and a false return stops the loop.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partial entry, so the enclosing parse or Builder.mergeFrom can keep what
        // was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // The unknown fields are frozen on both success and failure.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return SourceFile.internal_static_jscomp_SourceFileProto_ZipEntryOnDisk_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SourceFile.internal_static_jscomp_SourceFileProto_ZipEntryOnDisk_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ZipEntryOnDisk.class, Builder.class);
    }

    public static final int ZIP_PATH_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString, converted on demand and cached, like FileOnDisk.actualPath_.
     */
    private volatile Object zipPath_;
    /**
     * <code>string zip_path = 1;</code>
     * @return The zipPath.
     */
    @Override
    public String getZipPath() {
      Object ref = zipPath_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        zipPath_ = s;
        return s;
      }
    }
    /**
     * <code>string zip_path = 1;</code>
     * @return The bytes for zipPath.
     */
    @Override
    public ByteString
        getZipPathBytes() {
      Object ref = zipPath_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        zipPath_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int ENTRY_NAME_FIELD_NUMBER = 2;
    /**
     * Same caching scheme as zipPath_.
     */
    private volatile Object entryName_;
    /**
     * <code>string entry_name = 2;</code>
     * @return The entryName.
     */
    @Override
    public String getEntryName() {
      Object ref = entryName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        entryName_ = s;
        return s;
      }
    }
    /**
     * <code>string entry_name = 2;</code>
     * @return The bytes for entryName.
     */
    @Override
    public ByteString
        getEntryNameBytes() {
      Object ref = entryName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        entryName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CHARSET_FIELD_NUMBER = 3;
    /**
     * Same caching scheme as zipPath_.
     */
    private volatile Object charset_;
    /**
     * <code>string charset = 3;</code>
     * @return The charset.
     */
    @Override
    public String getCharset() {
      Object ref = charset_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        charset_ = s;
        return s;
      }
    }
    /**
     * <code>string charset = 3;</code>
     * @return The bytes for charset.
     */
    @Override
    public ByteString
        getCharsetBytes() {
      Object ref = charset_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        charset_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Three-state cache: -1 means not yet checked and 1 means initialized. There are no required
     * fields, so the check always ends at 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Written in field order 1, 2, 3, with empty strings skipped. A message with only entry_name
      // set therefore carries a single field.
      if (!getZipPathBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, zipPath_);
      }
      if (!getEntryNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, entryName_);
      }
      if (!getCharsetBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, charset_);
      }
      // Unknown fields go last, so a round trip keeps them.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // The cached size stays valid because the message never changes.
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      // Follows the same three checks as writeTo. Both methods must change together, because the
      // length prefix of an embedded message comes from this size.
      if (!getZipPathBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, zipPath_);
      }
      if (!getEntryNameBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, entryName_);
      }
      if (!getCharsetBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, charset_);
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
      // Other message types are compared by the superclass.
      if (!(obj instanceof ZipEntryOnDisk)) {
        return super.equals(obj);
      }
      ZipEntryOnDisk other = (ZipEntryOnDisk) obj;

      // All three strings and the unknown fields must match, compared by content through the
      // getters.
      if (!getZipPath()
          .equals(other.getZipPath())) {
        return false;
      }
      if (!getEntryName()
          .equals(other.getEntryName())) {
        return false;
      }
      if (!getCharset()
          .equals(other.getCharset())) {
        return false;
      }
      if (!unknownFields.equals(other.unknownFields)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // As in FileOnDisk, a computed hash of 0 is not cached and is worked out again each time.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Each field adds its number times 37 and its value hash times 53. The seed is 41 plus the
      // descriptor hash, and the unknown fields come last, times 29.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + ZIP_PATH_FIELD_NUMBER;
      hash = (53 * hash) + getZipPath().hashCode();
      hash = (37 * hash) + ENTRY_NAME_FIELD_NUMBER;
      hash = (53 * hash) + getEntryName().hashCode();
      hash = (37 * hash) + CHARSET_FIELD_NUMBER;
      hash = (53 * hash) + getCharset().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static ZipEntryOnDisk parseFrom(
        java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      // The following parse entry points delegate to PARSER, which runs the private parsing
      // constructor.
      return PARSER.parseFrom(data);
    }
    public static ZipEntryOnDisk parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ZipEntryOnDisk parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ZipEntryOnDisk parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ZipEntryOnDisk parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ZipEntryOnDisk parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ZipEntryOnDisk parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static ZipEntryOnDisk parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static ZipEntryOnDisk parseDelimitedFrom(InputStream input)
        throws IOException {
      // Reads a varint length prefix before the message body.
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static ZipEntryOnDisk parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ZipEntryOnDisk parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static ZipEntryOnDisk parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Returns a blank Builder, because toBuilder skips the copy for the default instance.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ZipEntryOnDisk prototype) {
      // Only the prototype's non-empty strings and its unknown fields are merged in.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // No copy is needed when this is the default instance.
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
     * Protobuf type {@code com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk)
        ZipEntryOnDiskOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return SourceFile.internal_static_jscomp_SourceFileProto_ZipEntryOnDisk_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SourceFile.internal_static_jscomp_SourceFileProto_ZipEntryOnDisk_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ZipEntryOnDisk.class, Builder.class);
      }

      // Construct using com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (ZipEntryOnDisk.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // The superclass clears the unknown fields, then all three strings are reset to empty.
        super.clear();
        zipPath_ = "";

        entryName_ = "";

        charset_ = "";

        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return SourceFile.internal_static_jscomp_SourceFileProto_ZipEntryOnDisk_descriptor;
      }

      @Override
      public ZipEntryOnDisk getDefaultInstanceForType() {
        return ZipEntryOnDisk.getDefaultInstance();
      }

      @Override
      public ZipEntryOnDisk build() {
        // isInitialized always passes here, so build behaves like buildPartial.
        ZipEntryOnDisk result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public ZipEntryOnDisk buildPartial() {
        // The built message shares the builder's immutable String or ByteString references.
        ZipEntryOnDisk result = new ZipEntryOnDisk(this);
        result.zipPath_ = zipPath_;
        result.entryName_ = entryName_;
        result.charset_ = charset_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A ZipEntryOnDisk takes the typed merge below; any other message uses the reflective
        // merge.
        if (other instanceof ZipEntryOnDisk) {
          return mergeFrom((ZipEntryOnDisk)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ZipEntryOnDisk other) {
        // Merging the default instance does nothing.
        if (other == ZipEntryOnDisk.getDefaultInstance()) return this;
        // Each string is copied only when it is non-empty, so merging never clears a field.
        // Example: a builder with zip_path lib.zip and entry_name a.js, merged with one holding
        // only entry_name b.js, ends with lib.zip and b.js.
        if (!other.getZipPath().isEmpty()) {
          zipPath_ = other.zipPath_;
          onChanged();
        }
        if (!other.getEntryName().isEmpty()) {
          entryName_ = other.entryName_;
          onChanged();
        }
        if (!other.getCharset().isEmpty()) {
          charset_ = other.charset_;
          onChanged();
        }
        // Unknown fields are combined rather than replaced.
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
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        ZipEntryOnDisk parsedMessage = null;
        try {
          // If parsing fails, the finally block still merges the partial entry before the
          // exception propagates.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (ZipEntryOnDisk) e.getUnfinishedMessage();
          // Surfaces the underlying IOException when the failure came from reading.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder copy of the archive path, with String-or-ByteString caching.
       */
      private Object zipPath_ = "";
      /**
       * <code>string zip_path = 1;</code>
       * @return The zipPath.
       */
      public String getZipPath() {
        Object ref = zipPath_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          zipPath_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string zip_path = 1;</code>
       * @return The bytes for zipPath.
       */
      public ByteString
          getZipPathBytes() {
        Object ref = zipPath_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          zipPath_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string zip_path = 1;</code>
       * @param value The zipPath to set.
       * @return This builder for chaining.
       */
      public Builder setZipPath(
          String value) {
        // Null is rejected; clearZipPath resets the field to empty.
        if (value == null) { throw new NullPointerException(); }

        zipPath_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string zip_path = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearZipPath() {

        zipPath_ = getDefaultInstance().getZipPath();
        onChanged();
        return this;
      }
      /**
       * <code>string zip_path = 1;</code>
       * @param value The bytes for zipPath to set.
       * @return This builder for chaining.
       */
      public Builder setZipPathBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Bytes must be valid UTF-8 so the getters can decode them.
        checkByteStringIsUtf8(value);

        zipPath_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the entry name, with the same caching.
       */
      private Object entryName_ = "";
      /**
       * <code>string entry_name = 2;</code>
       * @return The entryName.
       */
      public String getEntryName() {
        Object ref = entryName_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          entryName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string entry_name = 2;</code>
       * @return The bytes for entryName.
       */
      public ByteString
          getEntryNameBytes() {
        Object ref = entryName_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          entryName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string entry_name = 2;</code>
       * @param value The entryName to set.
       * @return This builder for chaining.
       */
      public Builder setEntryName(
          String value) {
        // Null is rejected; clearEntryName resets the field to empty.
        if (value == null) { throw new NullPointerException(); }

        entryName_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string entry_name = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearEntryName() {

        entryName_ = getDefaultInstance().getEntryName();
        onChanged();
        return this;
      }
      /**
       * <code>string entry_name = 2;</code>
       * @param value The bytes for entryName to set.
       * @return This builder for chaining.
       */
      public Builder setEntryNameBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Bytes must be valid UTF-8.
        checkByteStringIsUtf8(value);

        entryName_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the charset, with the same caching.
       */
      private Object charset_ = "";
      /**
       * <code>string charset = 3;</code>
       * @return The charset.
       */
      public String getCharset() {
        Object ref = charset_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          charset_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string charset = 3;</code>
       * @return The bytes for charset.
       */
      public ByteString
          getCharsetBytes() {
        Object ref = charset_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          charset_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string charset = 3;</code>
       * @param value The charset to set.
       * @return This builder for chaining.
       */
      public Builder setCharset(
          String value) {
        // Null is rejected; clearCharset resets the field to empty.
        if (value == null) { throw new NullPointerException(); }

        charset_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string charset = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearCharset() {

        charset_ = getDefaultInstance().getCharset();
        onChanged();
        return this;
      }
      /**
       * <code>string charset = 3;</code>
       * @param value The bytes for charset to set.
       * @return This builder for chaining.
       */
      public Builder setCharsetBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Bytes must be valid UTF-8.
        checkByteStringIsUtf8(value);

        charset_ = value;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk)
    }

    // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk)
    private static final ZipEntryOnDisk DEFAULT_INSTANCE;
    static {
      // Shared all-empty ZipEntryOnDisk, used in reference checks and returned when zip entry is
      // not the active loader.
      DEFAULT_INSTANCE = new ZipEntryOnDisk();
    }

    public static ZipEntryOnDisk getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<ZipEntryOnDisk>
        PARSER = new AbstractParser<ZipEntryOnDisk>() {
      @Override
      public ZipEntryOnDisk parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Runs the parsing constructor for each parse call.
        return new ZipEntryOnDisk(input, extensionRegistry);
      }
    };

    public static Parser<ZipEntryOnDisk> parser() {
      return PARSER;
    }

    @Override
    public Parser<ZipEntryOnDisk> getParserForType() {
      return PARSER;
    }

    @Override
    public ZipEntryOnDisk getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view that both ZipEntryOnDisk and its Builder implement, so callers can read either
   * one without building.
   */
  public interface ZipEntryOnDiskOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.google.javascript.jscomp.serialization.SourceFileProto.ZipEntryOnDisk)
      MessageOrBuilder {

    /**
     * <code>string zip_path = 1;</code>
     * @return The zipPath.
     */
    String getZipPath();
    /**
     * <code>string zip_path = 1;</code>
     * @return The bytes for zipPath.
     */
    ByteString
        getZipPathBytes();

    /**
     * <code>string entry_name = 2;</code>
     * @return The entryName.
     */
    String getEntryName();
    /**
     * <code>string entry_name = 2;</code>
     * @return The bytes for entryName.
     */
    ByteString
        getEntryNameBytes();

    /**
     * <code>string charset = 3;</code>
     * @return The charset.
     */
    String getCharset();
    /**
     * <code>string charset = 3;</code>
     * @return The bytes for charset.
     */
    ByteString
        getCharsetBytes();
  }
  /**
   * Read-only view that both FileOnDisk and its Builder implement, so callers can read either one
   * without building.
   */
  public interface FileOnDiskOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.google.javascript.jscomp.serialization.SourceFileProto.FileOnDisk)
      MessageOrBuilder {

    /**
     * <code>string actual_path = 1;</code>
     * @return The actualPath.
     */
    String getActualPath();
    /**
     * <code>string actual_path = 1;</code>
     * @return The bytes for actualPath.
     */
    ByteString
        getActualPathBytes();

    /**
     * <code>string charset = 2;</code>
     * @return The charset.
     */
    String getCharset();
    /**
     * <code>string charset = 2;</code>
     * @return The bytes for charset.
     */
    ByteString
        getCharsetBytes();
  }

  /**
   * Names the active loader member: 0 for none, 2 for preloaded contents, 3 for file on disk, 4
   * for zip entry. These match the members' field numbers. loader_ holds the active member's
   * value: a String or ByteString for 2, a FileOnDisk for 3 and a ZipEntryOnDisk for 4.
   */
  private int loaderCase_ = 0;
  private Object loader_;
  /**
   * Public form of loaderCase_, numbered by field number, with 0 as LOADER_NOT_SET.
   */
  public enum LoaderCase
      implements Internal.EnumLite,
      AbstractMessageLite.InternalOneOfEnum {
    PRELOADED_CONTENTS(2),
    FILE_ON_DISK(3),
    ZIP_ENTRY(4),
    LOADER_NOT_SET(0);
    private final int value;
    private LoaderCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static LoaderCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers outside the group. The code in this file only ever stores 0, 2, 3
     * or 4 in loaderCase_, so getLoaderCase never returns null.
     */
    public static LoaderCase forNumber(int value) {
      switch (value) {
        case 2: return PRELOADED_CONTENTS;
        case 3: return FILE_ON_DISK;
        case 4: return ZIP_ENTRY;
        case 0: return LOADER_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  @Override
  public LoaderCase
  getLoaderCase() {
    // Converts the stored integer, for example 3 to FILE_ON_DISK.
    return LoaderCase.forNumber(
        loaderCase_);
  }

  public static final int FILENAME_FIELD_NUMBER = 1;
  /**
   * Uses the same String-or-ByteString caching as the nested messages' strings, and is volatile so
   * swapped references are visible across threads.
   */
  private volatile Object filename_;
  /**
   * <code>string filename = 1;</code>
   * @return The filename.
   */
  @Override
  public String getFilename() {
    Object ref = filename_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caches the decoded String in place of the bytes.
      filename_ = s;
      return s;
    }
  }
  /**
   * <code>string filename = 1;</code>
   * @return The bytes for filename.
   */
  @Override
  public ByteString
      getFilenameBytes() {
    Object ref = filename_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      // Caches the encoded bytes, which writeTo uses for its emptiness check.
      filename_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PRELOADED_CONTENTS_FIELD_NUMBER = 2;
  /**
   * <code>string preloaded_contents = 2;</code>
   * @return The preloadedContents.
   */
  @Override
  public String getPreloadedContents() {
    // Reads loader_ only when case 2 is active. Otherwise it starts from an empty string, so the
    // method returns an empty string without touching another member's value.
    Object ref = "";
    if (loaderCase_ == 2) {
      ref = loader_;
    }
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Writes the decoded form back only when loader_ really holds this member, so a FileOnDisk
      // or ZipEntryOnDisk in the slot is never overwritten.
      if (loaderCase_ == 2) {
        loader_ = s;
      }
      return s;
    }
  }
  /**
   * <code>string preloaded_contents = 2;</code>
   * @return The bytes for preloadedContents.
   */
  @Override
  public ByteString
      getPreloadedContentsBytes() {
    // Falls back to an empty string when another loader is active; the empty string encodes to
    // empty bytes.
    Object ref = "";
    if (loaderCase_ == 2) {
      ref = loader_;
    }
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      // The cache write is guarded by the case check, for the same reason as in
      // getPreloadedContents.
      if (loaderCase_ == 2) {
        loader_ = b;
      }
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FILE_ON_DISK_FIELD_NUMBER = 3;
  /**
   * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
   * @return Whether the fileOnDisk field is set.
   */
  @Override
  public boolean hasFileOnDisk() {
    // Presence depends only on the case, so an empty FileOnDisk still counts as set and is still
    // written.
    return loaderCase_ == 3;
  }
  /**
   * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
   * @return The fileOnDisk.
   */
  @Override
  public FileOnDisk getFileOnDisk() {
    // Returns the shared default instance when another loader or none is active, so the result is
    // never null.
    if (loaderCase_ == 3) {
       return (FileOnDisk) loader_;
    }
    return FileOnDisk.getDefaultInstance();
  }
  /**
   * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
   */
  @Override
  public FileOnDiskOrBuilder getFileOnDiskOrBuilder() {
    if (loaderCase_ == 3) {
       return (FileOnDisk) loader_;
    }
    return FileOnDisk.getDefaultInstance();
  }

  public static final int ZIP_ENTRY_FIELD_NUMBER = 4;
  /**
   * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
   * @return Whether the zipEntry field is set.
   */
  @Override
  public boolean hasZipEntry() {
    // Presence depends only on the case, as for hasFileOnDisk.
    return loaderCase_ == 4;
  }
  /**
   * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
   * @return The zipEntry.
   */
  @Override
  public ZipEntryOnDisk getZipEntry() {
    // Returns the default ZipEntryOnDisk when zip entry is not the active member.
    if (loaderCase_ == 4) {
       return (ZipEntryOnDisk) loader_;
    }
    return ZipEntryOnDisk.getDefaultInstance();
  }
  /**
   * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
   */
  @Override
  public ZipEntryOnDiskOrBuilder getZipEntryOrBuilder() {
    if (loaderCase_ == 4) {
       return (ZipEntryOnDisk) loader_;
    }
    return ZipEntryOnDisk.getDefaultInstance();
  }

  public static final int SOURCE_KIND_FIELD_NUMBER = 5;
  /**
   * Raw wire number, which may be one that SourceKind does not name.
   */
  private int sourceKind_;
  /**
   * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
   * @return The enum numeric value on the wire for sourceKind.
   */
  @Override public int getSourceKindValue() {
    return sourceKind_;
  }
  /**
   * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
   * @return The sourceKind.
   */
  @Override public SourceKind getSourceKind() {
    // Unknown numbers come back as UNRECOGNIZED instead of null. For example, a stored 9 reads as
    // UNRECOGNIZED, while getSourceKindValue still returns 9.
    SourceKind result = SourceKind.valueOf(sourceKind_);
    return result == null ? SourceKind.UNRECOGNIZED : result;
  }

  /**
   * Three-state cache that always settles on 1, because no field is required.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Filename and source kind are skipped at their defaults. The loader member, by contrast, is
    // written whenever its case is set, even as an empty string or an empty message, so the chosen
    // case survives a round trip.
    if (!getFilenameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, filename_);
    }
    if (loaderCase_ == 2) {
      // loader_ may hold a String or a ByteString here; writeString accepts either form.
      GeneratedMessageV3.writeString(output, 2, loader_);
    }
    if (loaderCase_ == 3) {
      // Embedded messages are written with their tag, a length prefix and their own bytes, and the
      // prefix comes from the nested getSerializedSize.
      output.writeMessage(3, (FileOnDisk) loader_);
    }
    if (loaderCase_ == 4) {
      output.writeMessage(4, (ZipEntryOnDisk) loader_);
    }
    // Kind 0 (NOT_SPECIFIED) is the default and is not written. Any other number is written,
    // including numbers outside the enum.
    if (sourceKind_ != SourceKind.NOT_SPECIFIED.getNumber()) {
      output.writeEnum(5, sourceKind_);
    }
    // Unknown fields go last, so a round trip keeps them.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The cached size stays valid because the message never changes after it is built.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Uses the same branches in the same order as writeTo. Any change to one must be matched in
    // the other.
    if (!getFilenameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, filename_);
    }
    if (loaderCase_ == 2) {
      size += GeneratedMessageV3.computeStringSize(2, loader_);
    }
    if (loaderCase_ == 3) {
      // An embedded message counts its tag, its varint length prefix and its nested size.
      size += CodedOutputStream
        .computeMessageSize(3, (FileOnDisk) loader_);
    }
    if (loaderCase_ == 4) {
      size += CodedOutputStream
        .computeMessageSize(4, (ZipEntryOnDisk) loader_);
    }
    if (sourceKind_ != SourceKind.NOT_SPECIFIED.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(5, sourceKind_);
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
    // Other message types are compared by the superclass.
    if (!(obj instanceof SourceFileProto)) {
      return super.equals(obj);
    }
    SourceFileProto other = (SourceFileProto) obj;

    if (!getFilename()
        .equals(other.getFilename())) {
      return false;
    }
    // Compares raw numbers, so two different unrecognised kinds such as 7 and 8 are not equal,
    // even though both read as UNRECOGNIZED.
    if (sourceKind_ != other.sourceKind_) return false;
    // The cases must match before any member is compared. A set but empty preloaded contents is
    // therefore not equal to no loader at all.
    if (!getLoaderCase().equals(other.getLoaderCase())) {
      return false;
    }
    // Only the active member is compared; both sides are known to share the same case here.
    switch (loaderCase_) {
      case 2:
        if (!getPreloadedContents()
            .equals(other.getPreloadedContents())) {
          return false;
        }
        break;
      case 3:
        if (!getFileOnDisk()
            .equals(other.getFileOnDisk())) {
          return false;
        }
        break;
      case 4:
        if (!getZipEntry()
            .equals(other.getZipEntry())) {
          return false;
        }
        break;
      case 0:
      default:
    }
    if (!unknownFields.equals(other.unknownFields)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Filename and kind always go into the hash; after them, only the active loader member is
    // added, together with its field number. This way the hash covers the same values that equals
    // compares.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + FILENAME_FIELD_NUMBER;
    hash = (53 * hash) + getFilename().hashCode();
    hash = (37 * hash) + SOURCE_KIND_FIELD_NUMBER;
    hash = (53 * hash) + sourceKind_;
    switch (loaderCase_) {
      case 2:
        hash = (37 * hash) + PRELOADED_CONTENTS_FIELD_NUMBER;
        hash = (53 * hash) + getPreloadedContents().hashCode();
        break;
      case 3:
        hash = (37 * hash) + FILE_ON_DISK_FIELD_NUMBER;
        hash = (53 * hash) + getFileOnDisk().hashCode();
        break;
      case 4:
        hash = (37 * hash) + ZIP_ENTRY_FIELD_NUMBER;
        hash = (53 * hash) + getZipEntry().hashCode();
        break;
      case 0:
      default:
    }
    // Unknown fields are folded in last, times 29, and the result is cached unless it is 0.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SourceFileProto parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The following parse entry points delegate to PARSER, which runs the private parsing
    // constructor.
    return PARSER.parseFrom(data);
  }
  public static SourceFileProto parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SourceFileProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SourceFileProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SourceFileProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SourceFileProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SourceFileProto parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SourceFileProto parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SourceFileProto parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix before the message body.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SourceFileProto parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SourceFileProto parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SourceFileProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Returns a blank Builder, because toBuilder skips the copy for the default instance.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SourceFileProto prototype) {
    // Merges the prototype into a blank builder, following the merge rules of
    // mergeFrom(SourceFileProto).
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // No copy is needed when this is the default instance.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder made with a parent reports its edits to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.SourceFileProto}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.SourceFileProto)
      SourceFileProtoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return SourceFile.internal_static_jscomp_SourceFileProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SourceFile.internal_static_jscomp_SourceFileProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SourceFileProto.class, Builder.class);
    }

    // Construct using com.google.javascript.jscomp.serialization.SourceFileProto.newBuilder()
    private Builder() {
      // The check inside maybeForceBuilderInitialization has an empty body, so no nested field
      // builder is created here.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (SourceFileProto.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets the loader slot along with the plain fields. With loaderCase_ at 0, every loader
      // getter returns its default.
      filename_ = "";

      sourceKind_ = 0;

      loaderCase_ = 0;
      loader_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return SourceFile.internal_static_jscomp_SourceFileProto_descriptor;
    }

    @Override
    public SourceFileProto getDefaultInstanceForType() {
      return SourceFileProto.getDefaultInstance();
    }

    @Override
    public SourceFileProto build() {
      // isInitialized always passes, so build returns the buildPartial result unchanged.
      SourceFileProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SourceFileProto buildPartial() {
      // Copies only the active loader member. For cases 3 and 4 the value comes from the nested
      // field builder when one exists, because getFileOnDiskFieldBuilder and
      // getZipEntryFieldBuilder move the value there and set loader_ to null.
      SourceFileProto result = new SourceFileProto(this);
      result.filename_ = filename_;
      if (loaderCase_ == 2) {
        result.loader_ = loader_;
      }
      if (loaderCase_ == 3) {
        if (fileOnDiskBuilder_ == null) {
          result.loader_ = loader_;
        } else {
          // build on the nested builder returns an immutable snapshot, so later edits made through
          // getFileOnDiskBuilder do not reach this result.
          result.loader_ = fileOnDiskBuilder_.build();
        }
      }
      if (loaderCase_ == 4) {
        if (zipEntryBuilder_ == null) {
          result.loader_ = loader_;
        } else {
          result.loader_ = zipEntryBuilder_.build();
        }
      }
      result.sourceKind_ = sourceKind_;
      // The case is copied after loader_, from the builder's current case.
      result.loaderCase_ = loaderCase_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A SourceFileProto takes the typed merge below; any other message uses the reflective
      // merge.
      if (other instanceof SourceFileProto) {
        return mergeFrom((SourceFileProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SourceFileProto other) {
      // Merging the default instance does nothing.
      if (other == SourceFileProto.getDefaultInstance()) return this;
      // An empty filename in other never clears this builder's filename.
      if (!other.getFilename().isEmpty()) {
        filename_ = other.filename_;
        onChanged();
      }
      // Kind 0 in other counts as unset and leaves this builder's kind alone. Any other number is
      // copied, even one that SourceKind does not name.
      if (other.sourceKind_ != 0) {
        setSourceKindValue(other.getSourceKindValue());
      }
      // Preloaded contents replace whatever loader is active. File and zip members go through
      // mergeFileOnDisk and mergeZipEntry: they are merged field by field when the same member is
      // already active, and otherwise replace the current one.
      switch (other.getLoaderCase()) {
        case PRELOADED_CONTENTS: {
          loaderCase_ = 2;
          // Copies the String or ByteString reference directly; both are immutable.
          loader_ = other.loader_;
          onChanged();
          break;
        }
        case FILE_ON_DISK: {
          mergeFileOnDisk(other.getFileOnDisk());
          break;
        }
        case ZIP_ENTRY: {
          mergeZipEntry(other.getZipEntry());
          break;
        }
        case LOADER_NOT_SET: {
          break;
        }
      }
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
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      SourceFileProto parsedMessage = null;
      try {
        // If parsing fails, the finally block still merges the partial message before the
        // exception leaves, so the builder can end up partly updated.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (SourceFileProto) e.getUnfinishedMessage();
        // Surfaces the underlying IOException when the failure came from reading.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Same encoding as the message's loaderCase_. For cases 3 and 4, the value may live in the
     * nested field builder instead of loader_.
     */
    private int loaderCase_ = 0;
    private Object loader_;
    public LoaderCase
        getLoaderCase() {
      // Converts the builder's stored integer to its LoaderCase constant.
      return LoaderCase.forNumber(
          loaderCase_);
    }

    public Builder clearLoader() {
      // Clears the case and the slot. A nested field builder made earlier stays in place, but the
      // getters and buildPartial ignore it while its case is not active.
      loaderCase_ = 0;
      loader_ = null;
      onChanged();
      return this;
    }


    /**
     * Builder copy of the filename, with String-or-ByteString caching.
     */
    private Object filename_ = "";
    /**
     * <code>string filename = 1;</code>
     * @return The filename.
     */
    public String getFilename() {
      Object ref = filename_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        filename_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string filename = 1;</code>
     * @return The bytes for filename.
     */
    public ByteString
        getFilenameBytes() {
      Object ref = filename_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        filename_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string filename = 1;</code>
     * @param value The filename to set.
     * @return This builder for chaining.
     */
    public Builder setFilename(
        String value) {
      // Null is rejected; clearFilename resets the field to empty.
      if (value == null) { throw new NullPointerException(); }

      filename_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string filename = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearFilename() {

      // The default instance's filename is the empty string.
      filename_ = getDefaultInstance().getFilename();
      onChanged();
      return this;
    }
    /**
     * <code>string filename = 1;</code>
     * @param value The bytes for filename to set.
     * @return This builder for chaining.
     */
    public Builder setFilenameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8 so getFilename can decode them.
      checkByteStringIsUtf8(value);

      filename_ = value;
      onChanged();
      return this;
    }

    /**
     * <code>string preloaded_contents = 2;</code>
     * @return The preloadedContents.
     */
    @Override
    public String getPreloadedContents() {
      // Returns an empty string unless preloaded contents is the active member.
      Object ref = "";
      if (loaderCase_ == 2) {
        ref = loader_;
      }
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // Caches the decoded String only when loader_ holds this member.
        if (loaderCase_ == 2) {
          loader_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string preloaded_contents = 2;</code>
     * @return The bytes for preloadedContents.
     */
    @Override
    public ByteString
        getPreloadedContentsBytes() {
      Object ref = "";
      // Falls back to empty bytes when another loader is active.
      if (loaderCase_ == 2) {
        ref = loader_;
      }
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        if (loaderCase_ == 2) {
          loader_ = b;
        }
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string preloaded_contents = 2;</code>
     * @param value The preloadedContents to set.
     * @return This builder for chaining.
     */
    public Builder setPreloadedContents(
        String value) {
      // Switching to case 2 replaces whatever other loader value loader_ held.
      if (value == null) { throw new NullPointerException(); }
      loaderCase_ = 2;
      loader_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string preloaded_contents = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearPreloadedContents() {
      // Clears only when preloaded contents is the active member; otherwise the other loader is
      // left intact.
      if (loaderCase_ == 2) {
        loaderCase_ = 0;
        loader_ = null;
        onChanged();
      }
      return this;
    }
    /**
     * <code>string preloaded_contents = 2;</code>
     * @param value The bytes for preloadedContents to set.
     * @return This builder for chaining.
     */
    public Builder setPreloadedContentsBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8 before they become the active loader.
      checkByteStringIsUtf8(value);
      loaderCase_ = 2;
      loader_ = value;
      onChanged();
      return this;
    }

    /**
     * Created lazily by getFileOnDiskFieldBuilder. Once it exists, the FileOnDisk value lives here
     * rather than in loader_, so every accessor below checks it first.
     */
    private SingleFieldBuilderV3<
        FileOnDisk, FileOnDisk.Builder, FileOnDiskOrBuilder> fileOnDiskBuilder_;
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     * @return Whether the fileOnDisk field is set.
     */
    @Override
    public boolean hasFileOnDisk() {
      return loaderCase_ == 3;
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     * @return The fileOnDisk.
     */
    @Override
    public FileOnDisk getFileOnDisk() {
      // Reads from the slot or from the nested builder, depending on which one owns the value, and
      // returns the default instance when file on disk is not active.
      if (fileOnDiskBuilder_ == null) {
        if (loaderCase_ == 3) {
          return (FileOnDisk) loader_;
        }
        return FileOnDisk.getDefaultInstance();
      } else {
        if (loaderCase_ == 3) {
          return fileOnDiskBuilder_.getMessage();
        }
        return FileOnDisk.getDefaultInstance();
      }
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    public Builder setFileOnDisk(FileOnDisk value) {
      // Without a field builder, the value goes into loader_; with one, it goes into the field
      // builder.
      if (fileOnDiskBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        loader_ = value;
        onChanged();
      } else {
        fileOnDiskBuilder_.setMessage(value);
      }
      // The case is set after the value, so it always names what was just stored, and any other
      // loader is dropped.
      loaderCase_ = 3;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    public Builder setFileOnDisk(
        FileOnDisk.Builder builderForValue) {
      if (fileOnDiskBuilder_ == null) {
        // Builds the supplied builder at once, so later changes to builderForValue do not affect
        // this field.
        loader_ = builderForValue.build();
        onChanged();
      } else {
        fileOnDiskBuilder_.setMessage(builderForValue.build());
      }
      loaderCase_ = 3;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    public Builder mergeFileOnDisk(FileOnDisk value) {
      // Merges only when a FileOnDisk other than the shared default is already active. Otherwise
      // the value simply replaces the slot, for example when switching away from preloaded
      // contents.
      if (fileOnDiskBuilder_ == null) {
        if (loaderCase_ == 3 &&
            loader_ != FileOnDisk.getDefaultInstance()) {
          // Non-empty strings in value win. Example: an active actual_path a with charset UTF-8,
          // merged with a value holding actual_path b and an empty charset, gives actual_path b
          // with charset UTF-8.
          loader_ = FileOnDisk.newBuilder((FileOnDisk) loader_)
              .mergeFrom(value).buildPartial();
        } else {
          loader_ = value;
        }
        onChanged();
      } else {
        // With a field builder, the same rule applies: merge when file on disk is active,
        // otherwise replace.
        if (loaderCase_ == 3) {
          fileOnDiskBuilder_.mergeFrom(value);
        } else {
          fileOnDiskBuilder_.setMessage(value);
        }
      }
      loaderCase_ = 3;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    public Builder clearFileOnDisk() {
      // Only clears the slot when file on disk is the active member.
      if (fileOnDiskBuilder_ == null) {
        if (loaderCase_ == 3) {
          loaderCase_ = 0;
          loader_ = null;
          onChanged();
        }
      } else {
        if (loaderCase_ == 3) {
          loaderCase_ = 0;
          loader_ = null;
        }
        // Also resets the field builder, even when another member is active.
        fileOnDiskBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    public FileOnDisk.Builder getFileOnDiskBuilder() {
      // Returns a live nested builder, and edits made through it appear in the next buildPartial.
      // Calling it also makes file on disk the active loader, dropping any other member.
      return getFileOnDiskFieldBuilder().getBuilder();
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    @Override
    public FileOnDiskOrBuilder getFileOnDiskOrBuilder() {
      // Reads through the field builder when it exists and file on disk is active; otherwise reads
      // the slot or the default.
      if ((loaderCase_ == 3) && (fileOnDiskBuilder_ != null)) {
        return fileOnDiskBuilder_.getMessageOrBuilder();
      } else {
        if (loaderCase_ == 3) {
          return (FileOnDisk) loader_;
        }
        return FileOnDisk.getDefaultInstance();
      }
    }
    /**
     * <code>.jscomp.SourceFileProto.FileOnDisk file_on_disk = 3;</code>
     */
    private SingleFieldBuilderV3<
        FileOnDisk, FileOnDisk.Builder, FileOnDiskOrBuilder>
        getFileOnDiskFieldBuilder() {
      // Moves the current value into a new SingleFieldBuilderV3. If file on disk is not active,
      // loader_ is first replaced by the default instance, which drops any other member. loader_
      // is then set to null, because the field builder owns the value from here on.
      if (fileOnDiskBuilder_ == null) {
        if (!(loaderCase_ == 3)) {
          loader_ = FileOnDisk.getDefaultInstance();
        }
        fileOnDiskBuilder_ = new SingleFieldBuilderV3<
            FileOnDisk, FileOnDisk.Builder, FileOnDiskOrBuilder>(
                (FileOnDisk) loader_,
                getParentForChildren(),
                isClean());
        loader_ = null;
      }
      // Marks file on disk as active every time, even when the field builder already existed.
      loaderCase_ = 3;
      onChanged();;
      return fileOnDiskBuilder_;
    }

    /**
     * Same lazy ownership scheme as fileOnDiskBuilder_, applied to the zip entry member.
     */
    private SingleFieldBuilderV3<
        ZipEntryOnDisk, ZipEntryOnDisk.Builder, ZipEntryOnDiskOrBuilder> zipEntryBuilder_;
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     * @return Whether the zipEntry field is set.
     */
    @Override
    public boolean hasZipEntry() {
      return loaderCase_ == 4;
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     * @return The zipEntry.
     */
    @Override
    public ZipEntryOnDisk getZipEntry() {
      // Reads from the slot or from the nested builder, and returns the default instance when zip
      // entry is not active.
      if (zipEntryBuilder_ == null) {
        if (loaderCase_ == 4) {
          return (ZipEntryOnDisk) loader_;
        }
        return ZipEntryOnDisk.getDefaultInstance();
      } else {
        if (loaderCase_ == 4) {
          return zipEntryBuilder_.getMessage();
        }
        return ZipEntryOnDisk.getDefaultInstance();
      }
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    public Builder setZipEntry(ZipEntryOnDisk value) {
      // Without a field builder, the value goes into loader_; with one, it goes into the field
      // builder.
      if (zipEntryBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        loader_ = value;
        onChanged();
      } else {
        zipEntryBuilder_.setMessage(value);
      }
      // The case is set last, so it names the value just stored and any other loader is dropped.
      loaderCase_ = 4;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    public Builder setZipEntry(
        ZipEntryOnDisk.Builder builderForValue) {
      if (zipEntryBuilder_ == null) {
        // Builds the supplied builder at once, so later edits to it have no effect here.
        loader_ = builderForValue.build();
        onChanged();
      } else {
        zipEntryBuilder_.setMessage(builderForValue.build());
      }
      loaderCase_ = 4;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    public Builder mergeZipEntry(ZipEntryOnDisk value) {
      // Merges into an active ZipEntryOnDisk other than the shared default; otherwise the value
      // replaces the slot.
      if (zipEntryBuilder_ == null) {
        if (loaderCase_ == 4 &&
            loader_ != ZipEntryOnDisk.getDefaultInstance()) {
          // Non-empty strings in value win, and empty ones keep the current entry's values.
          loader_ = ZipEntryOnDisk.newBuilder((ZipEntryOnDisk) loader_)
              .mergeFrom(value).buildPartial();
        } else {
          loader_ = value;
        }
        onChanged();
      } else {
        if (loaderCase_ == 4) {
          zipEntryBuilder_.mergeFrom(value);
        } else {
          zipEntryBuilder_.setMessage(value);
        }
      }
      loaderCase_ = 4;
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    public Builder clearZipEntry() {
      // Only clears the slot when zip entry is the active member.
      if (zipEntryBuilder_ == null) {
        if (loaderCase_ == 4) {
          loaderCase_ = 0;
          loader_ = null;
          onChanged();
        }
      } else {
        if (loaderCase_ == 4) {
          loaderCase_ = 0;
          loader_ = null;
        }
        // Also resets the field builder, even when another member is active.
        zipEntryBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    public ZipEntryOnDisk.Builder getZipEntryBuilder() {
      // Returns a live nested builder whose edits appear in the next buildPartial. Calling it
      // makes zip entry the active loader.
      return getZipEntryFieldBuilder().getBuilder();
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    @Override
    public ZipEntryOnDiskOrBuilder getZipEntryOrBuilder() {
      // Reads through the field builder when it exists and zip entry is active; otherwise reads
      // the slot or the default.
      if ((loaderCase_ == 4) && (zipEntryBuilder_ != null)) {
        return zipEntryBuilder_.getMessageOrBuilder();
      } else {
        if (loaderCase_ == 4) {
          return (ZipEntryOnDisk) loader_;
        }
        return ZipEntryOnDisk.getDefaultInstance();
      }
    }
    /**
     * <code>.jscomp.SourceFileProto.ZipEntryOnDisk zip_entry = 4;</code>
     */
    private SingleFieldBuilderV3<
        ZipEntryOnDisk, ZipEntryOnDisk.Builder, ZipEntryOnDiskOrBuilder>
        getZipEntryFieldBuilder() {
      // Moves the value into a new field builder, first replacing any other member with the
      // default instance, then sets loader_ to null because the field builder owns the value from
      // here on.
      if (zipEntryBuilder_ == null) {
        if (!(loaderCase_ == 4)) {
          loader_ = ZipEntryOnDisk.getDefaultInstance();
        }
        zipEntryBuilder_ = new SingleFieldBuilderV3<
            ZipEntryOnDisk, ZipEntryOnDisk.Builder, ZipEntryOnDiskOrBuilder>(
                (ZipEntryOnDisk) loader_,
                getParentForChildren(),
                isClean());
        loader_ = null;
      }
      // Marks zip entry as active every time, even when the field builder already existed.
      loaderCase_ = 4;
      onChanged();;
      return zipEntryBuilder_;
    }

    /**
     * Builder copy of the raw kind number, 0 by default.
     */
    private int sourceKind_ = 0;
    /**
     * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
     * @return The enum numeric value on the wire for sourceKind.
     */
    @Override public int getSourceKindValue() {
      return sourceKind_;
    }
    /**
     * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
     * @param value The enum numeric value on the wire for sourceKind to set.
     * @return This builder for chaining.
     */
    public Builder setSourceKindValue(int value) {
      // Accepts any number without a check, so a kind that SourceKind does not name can be stored
      // and later written.
      sourceKind_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
     * @return The sourceKind.
     */
    @Override
    public SourceKind getSourceKind() {
      // Unknown numbers read as UNRECOGNIZED rather than null.
      SourceKind result = SourceKind.valueOf(sourceKind_);
      return result == null ? SourceKind.UNRECOGNIZED : result;
    }
    /**
     * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
     * @param value The sourceKind to set.
     * @return This builder for chaining.
     */
    public Builder setSourceKind(SourceKind value) {
      if (value == null) {
        throw new NullPointerException();
      }

      // getNumber throws IllegalArgumentException for UNRECOGNIZED, so that constant cannot be set
      // through this method. setSourceKindValue takes raw numbers.
      sourceKind_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.jscomp.SourceFileProto.SourceKind source_kind = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearSourceKind() {

      // 0 is NOT_SPECIFIED, which writeTo leaves out.
      sourceKind_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.SourceFileProto)
  }

  // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.SourceFileProto)
  private static final SourceFileProto DEFAULT_INSTANCE;
  static {
    // Shared all-default message. newBuilder, toBuilder and mergeFrom compare against it by
    // reference.
    DEFAULT_INSTANCE = new SourceFileProto();
  }

  public static SourceFileProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SourceFileProto>
      PARSER = new AbstractParser<SourceFileProto>() {
    @Override
    public SourceFileProto parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Builds the message straight from the stream; AbstractParser supplies the parseFrom
      // overloads on top of this method.
      return new SourceFileProto(input, extensionRegistry);
    }
  };

  public static Parser<SourceFileProto> parser() {
    return PARSER;
  }

  @Override
  public Parser<SourceFileProto> getParserForType() {
    return PARSER;
  }

  @Override
  public SourceFileProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
