/*
 * Holds a serialized pool of type records as an immutable protobuf message: a repeated list of
 * TypeProto entries (field 1), a repeated list of SubtypingEdge entries (field 2) and an optional
 * DebugInfo (field 3), where DebugInfo holds repeated Mismatch records and each Mismatch holds a
 * source_ref string and repeated TypePointer values. Each of the three message types parses itself
 * in a private constructor that loops over wire tags, is reached through its static PARSER, and is
 * assembled through a nested Builder that calls buildPartial to hand its lists to a new instance.
 * Builders keep each repeated field either as a plain list guarded by a copy-on-write bit or, once
 * nested builders are requested, as a field builder, and only one of the two is live at a time.
 * Serialization writes fields in field-number order followed by retained unknown fields, and both
 * the encoded size and the hash code are cached on the instance after the first computation.
 */
package com.google.javascript.jscomp.serialization;

import com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractParser;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedInputStream;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.CodedOutputStream;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Descriptors;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.ExtensionRegistryLite;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.GeneratedMessageV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.InvalidProtocolBufferException;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Message;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.MessageOrBuilder;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.Parser;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.SingleFieldBuilderV3;
import com.google.javascript.jscomp.jarjar.com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances come from PARSER, from Builder.buildPartial or as DEFAULT_INSTANCE, and the code shown
 * here never mutates their lists afterwards, which is what lets getSerializedSize and hashCode
 * cache their results in memoizedSize and memoizedHashCode without invalidation.
 */
public final class TypePool extends GeneratedMessageV3 implements TypePoolOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use TypePool.newBuilder() to construct.
  private TypePool(GeneratedMessageV3.Builder<?> builder) {
    // Called only by Builder.buildPartial, which then assigns type_, disambiguationEdges_ and
    // debugInfo_ directly on the new instance; the base constructor takes over the builder's
    // unknown fields.
    super(builder);
  }

  /**
   * Starts both repeated fields as the shared empty immutable list so getters never return null;
   * this is the state of DEFAULT_INSTANCE and the starting point of the parsing constructor.
   */
  private TypePool() {
    type_ = Collections.emptyList();
    disambiguationEdges_ = Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(UnusedPrivateParameter unused) {
    // Hook the base class calls when it needs a fresh empty message of this exact type.
    return new TypePool();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    // Returns the fields whose tags this message did not recognise while parsing or merging;
    // writeTo emits them again so they survive a round trip.
    return this.unknownFields;
  }

  /**
   * Reads one TypePool from the stream: each field 1 or field 2 occurrence appends one element,
   * each field 3 occurrence merges into the debug_info read so far, and anything else is kept as
   * an unknown field.
   */
  private TypePool(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the no-arg constructor first so the lists start as the shared empty list and only get
    // replaced when a matching tag actually appears.
    this();
    // The registry is passed down to every nested readMessage call, so a null one is rejected
    // before any bytes are consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x1 records that type_ now points at a private ArrayList and bit 0x2 the same for
    // disambiguationEdges_; the finally block wraps only lists whose bit is set, leaving untouched
    // fields on the shared empty list.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag packs (field number << 3) | wire type, so 10 = (1 << 3) | 2 is field 1
        // length-delimited, 18 is field 2 and 26 is field 3; readTag returns 0 once the input is
        // exhausted, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            // The first field 1 tag swaps the shared empty list for a new ArrayList; later tags
            // append to it, so elements keep wire order and duplicates are kept as separate
            // entries.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              type_ = new ArrayList<TypeProto>();
              mutable_bitField0_ |= 0x00000001;
            }
            type_.add(
                input.readMessage(TypeProto.parser(), extensionRegistry));
            break;
          }
          case 18: {
            // Same lazy allocation as for type_, tracked by bit 0x2 so the two lists are wrapped
            // independently in the finally block.
            if (!((mutable_bitField0_ & 0x00000002) != 0)) {
              disambiguationEdges_ = new ArrayList<SubtypingEdge>();
              mutable_bitField0_ |= 0x00000002;
            }
            disambiguationEdges_.add(
                input.readMessage(SubtypingEdge.parser(), extensionRegistry));
            break;
          }
          case 26: {
            // debug_info may appear more than once on the wire; when a value already exists it is
            // turned into a builder so the newly read value is merged into it instead of replacing
            // it.
            DebugInfo.Builder subBuilder = null;
            if (debugInfo_ != null) {
              subBuilder = debugInfo_.toBuilder();
            }
            debugInfo_ = input.readMessage(DebugInfo.parser(), extensionRegistry);
            if (subBuilder != null) {
              // Merging concatenates the mismatch lists of both occurrences, so two field 3
              // records holding one mismatch each yield a DebugInfo with two mismatches in wire
              // order.
              subBuilder.mergeFrom(debugInfo_);
              debugInfo_ = subBuilder.buildPartial();
            }

            break;
          }
          default: {
            // Unrecognised tags are copied into unknownFields; parseUnknownField returns false for
            // an end-group tag, which stops the loop the same way a 0 tag does.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this partially filled message to the exception so callers such as
      // Builder.mergeFrom can still merge whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is rewrapped so callers see a single exception type, again carrying
      // the unfinished message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message handed out through the
      // exception has read-only lists and a built unknown field set.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        type_ = Collections.unmodifiableList(type_);
      }
      if (((mutable_bitField0_ & 0x00000002) != 0)) {
        disambiguationEdges_ = Collections.unmodifiableList(disambiguationEdges_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // The schema descriptor for this message is held by the Types class; reflective access,
    // hashing and base-class equality all go through it.
    return Types.internal_static_jscomp_TypePool_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the descriptor's fields to this class's accessors on first use so the reflective
    // setField, clearField and addRepeatedField paths in the base class work.
    return Types.internal_static_jscomp_TypePool_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TypePool.class, Builder.class);
  }

  /**
   * Nested message carrying one repeated field, mismatch (field 1); a TypePool refers to it as
   * debug_info and treats an unset value and an empty one differently.
   */
  public static final class DebugInfo extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.TypePool.DebugInfo)
      DebugInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use DebugInfo.newBuilder() to construct.
    private DebugInfo(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private DebugInfo() {
      // Starts with the shared empty list so an empty DebugInfo never holds a null list.
      mismatch_ = Collections.emptyList();
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(UnusedPrivateParameter unused) {
      return new DebugInfo();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    /**
     * Parses one DebugInfo: each tag 10 appends one Mismatch read as a length-delimited
     * sub-message, and every other tag is kept as an unknown field.
     */
    private DebugInfo(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // Bit 0x1 marks that mismatch_ has been replaced by a private ArrayList that must be wrapped
      // read-only when parsing ends.
      int mutable_bitField0_ = 0;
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
              // The first mismatch allocates the list and later ones append, preserving wire order
              // and keeping duplicates.
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                mismatch_ = new ArrayList<Mismatch>();
                mutable_bitField0_ |= 0x00000001;
              }
              mismatch_.add(
                  input.readMessage(Mismatch.parser(), extensionRegistry));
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
      } catch (InvalidProtocolBufferException e) {
        // The partially parsed DebugInfo travels with the exception, so a failing read can still
        // be merged by the builder.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // Wraps the list only if it was allocated; otherwise mismatch_ stays the shared empty list
        // set by the constructor.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          mismatch_ = Collections.unmodifiableList(mismatch_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Types.internal_static_jscomp_TypePool_DebugInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Types.internal_static_jscomp_TypePool_DebugInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DebugInfo.class, Builder.class);
    }

    /**
     * Innermost message: one string source_ref (field 1) and a repeated list of TypePointer values
     * (field 2).
     */
    public static final class Mismatch extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch)
        MismatchOrBuilder {
      private static final long serialVersionUID = 0L;
      // Use Mismatch.newBuilder() to construct.
      private Mismatch(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }

      private Mismatch() {
        // An unset source_ref reads back as an empty string rather than null, and writeTo then
        // omits it, so an empty value and an absent one encode identically.
        sourceRef_ = "";
        involvedColor_ = Collections.emptyList();
      }

      @Override
      @SuppressWarnings({"unused"})
      protected Object newInstance(UnusedPrivateParameter unused) {
        return new Mismatch();
      }

      @Override
      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private Mismatch(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Parses one Mismatch: tag 10 sets source_ref, tag 18 appends one TypePointer, and other
        // tags go to unknownFields.
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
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
                // readStringRequireUtf8 fails the whole parse on bytes that are not valid UTF-8;
                // if field 1 appears twice, the later value overwrites the earlier one.
                String s = input.readStringRequireUtf8();

                sourceRef_ = s;
                break;
              }
              case 18: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  // Allocated on the first field 2 tag only, tracked by bit 0x1 so the finally
                  // block knows whether to wrap it.
                  involvedColor_ = new ArrayList<TypePointer>();
                  mutable_bitField0_ |= 0x00000001;
                }
                involvedColor_.add(
                    input.readMessage(TypePointer.parser(), extensionRegistry));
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
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(this);
        } finally {
          // Converts the list to a read-only view even when parsing stopped early, so no path
          // leaves a mutable list inside a Mismatch.
          if (((mutable_bitField0_ & 0x00000001) != 0)) {
            involvedColor_ = Collections.unmodifiableList(involvedColor_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Types.internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Types.internal_static_jscomp_TypePool_DebugInfo_Mismatch_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Mismatch.class, Builder.class);
      }

      /**
       * These constants equal the field numbers inside the tags: field 1 with wire type 2 gives
       * tag 10 and field 2 gives tag 18, matching the cases in the parsing constructor.
       */
      public static final int SOURCE_REF_FIELD_NUMBER = 1;
      /**
       * Holds either a String or a ByteString; each getter converts on demand and caches the
       * converted form here, and volatile makes that cached write visible to other threads.
       */
      private volatile Object sourceRef_;
      /**
       * <code>string source_ref = 1;</code>
       */
      public String getSourceRef() {
        // If the field still holds raw bytes, decodes them as UTF-8 once and stores the String so
        // later calls skip the decode.
        Object ref = sourceRef_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString bs =
              (com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          sourceRef_ = s;
          return s;
        }
      }
      /**
       * <code>string source_ref = 1;</code>
       */
      public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString
          getSourceRefBytes() {
        // The mirror of getSourceRef: encodes a String to UTF-8 bytes once and caches the
        // ByteString, which writeTo and getSerializedSize use to test for emptiness.
        Object ref = sourceRef_;
        if (ref instanceof String) {
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString b =
              com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          sourceRef_ = b;
          return b;
        } else {
          return (com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString) ref;
        }
      }

      public static final int INVOLVED_COLOR_FIELD_NUMBER = 2;
      private List<TypePointer> involvedColor_;
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      public List<TypePointer> getInvolvedColorList() {
        // Returns the stored list itself; it is either the shared empty list or a read-only view,
        // so callers cannot change the message through it.
        return involvedColor_;
      }
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      public List<? extends TypePointerOrBuilder>
          getInvolvedColorOrBuilderList() {
        return involvedColor_;
      }
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      public int getInvolvedColorCount() {
        return involvedColor_.size();
      }
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      public TypePointer getInvolvedColor(int index) {
        // Delegates straight to the list, so an index outside 0 to count minus 1 throws
        // IndexOutOfBoundsException.
        return involvedColor_.get(index);
      }
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      public TypePointerOrBuilder getInvolvedColorOrBuilder(
          int index) {
        return involvedColor_.get(index);
      }

      /**
       * -1 means not yet checked, 1 means initialized and 0 means not; this message has no
       * required fields, so the check always ends by storing 1.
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
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        // Emits source_ref only when its UTF-8 bytes are non-empty, matching the rule that an
        // empty string is not written.
        if (!getSourceRefBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 1, sourceRef_);
        }
        // Each TypePointer is written as its own tag 18 record, in list order, and unknown fields
        // follow all known fields.
        for (int i = 0; i < involvedColor_.size(); i++) {
          output.writeMessage(2, involvedColor_.get(i));
        }
        unknownFields.writeTo(output);
      }

      @Override
      public int getSerializedSize() {
        // memoizedSize is -1 until the first call; because the message never changes, the first
        // computed value stays correct.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // For a source_ref of two ASCII characters this adds 4 bytes: one tag byte, one length
        // byte and the two data bytes.
        if (!getSourceRefBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(1, sourceRef_);
        }
        for (int i = 0; i < involvedColor_.size(); i++) {
          size += CodedOutputStream
            .computeMessageSize(2, involvedColor_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
      }

      @Override
      public boolean equals(final Object obj) {
        // Same reference short-circuits; an object of a different class falls back to the base
        // class comparison.
        if (obj == this) {
         return true;
        }
        if (!(obj instanceof Mismatch)) {
          return super.equals(obj);
        }
        Mismatch other = (Mismatch) obj;

        // Compares source_ref as decoded text, then the TypePointer lists element by element in
        // order, then the unknown fields; any difference ends with false.
        if (!getSourceRef()
            .equals(other.getSourceRef())) return false;
        if (!getInvolvedColorList()
            .equals(other.getInvolvedColorList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
      }

      @Override
      public int hashCode() {
        // 0 is treated as not computed, so a hash that happens to come out as 0 is recomputed on
        // every call instead of being cached.
        if (memoizedHashCode != 0) {
          return memoizedHashCode;
        }
        // Mixes the descriptor hash and then each field's number and value hash using the fixed
        // multipliers 19, 37, 53 and 29.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SOURCE_REF_FIELD_NUMBER;
        hash = (53 * hash) + getSourceRef().hashCode();
        // source_ref always contributes, but the list contributes only when non-empty, so an empty
        // list hashes the same as an absent one.
        if (getInvolvedColorCount() > 0) {
          hash = (37 * hash) + INVOLVED_COLOR_FIELD_NUMBER;
          hash = (53 * hash) + getInvolvedColorList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
      }

      public static Mismatch parseFrom(
          java.nio.ByteBuffer data)
          throws InvalidProtocolBufferException {
        // Every parseFrom overload funnels into PARSER; parsing fails only on malformed bytes,
        // because the initialization check that follows always passes.
        return PARSER.parseFrom(data);
      }
      public static Mismatch parseFrom(
          java.nio.ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Mismatch parseFrom(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Mismatch parseFrom(
          com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Mismatch parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Mismatch parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Mismatch parseFrom(InputStream input)
          throws IOException {
        // The stream overloads report I/O failures as IOException rather than wrapped in
        // InvalidProtocolBufferException.
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
      }
      public static Mismatch parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
      }
      public static Mismatch parseDelimitedFrom(InputStream input)
          throws IOException {
        // Reads a varint length prefix first and then only that many bytes, so several messages
        // can be read back to back from one stream.
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
      }
      public static Mismatch parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static Mismatch parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
      }
      public static Mismatch parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
      }

      @Override
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder() {
        // toBuilder on DEFAULT_INSTANCE takes the branch that returns a fresh empty Builder
        // without any merge.
        return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(Mismatch prototype) {
        // Copies the prototype's fields into a fresh builder through mergeFrom, so the prototype
        // itself is left unchanged.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      @Override
      public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips the merge; any other instance is
        // merged into a new empty builder.
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
      }

      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        // A builder created with a parent is used when this message is edited as a nested field;
        // its changes are reported to the parent's builder.
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Protobuf type {@code com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch}
       */
      public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch)
          MismatchOrBuilder {
        /**
         * Mismatch.Builder keeps involved_color either in the plain list involvedColor_ or, once
         * nested builders are requested, in involvedColorBuilder_; whichever one is live, the
         * other is not consulted, and every accessor below branches on involvedColorBuilder_ being
         * null.
         */
        public static final Descriptors.Descriptor
            getDescriptor() {
          return Types.internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor;
        }

        @Override
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return Types.internal_static_jscomp_TypePool_DebugInfo_Mismatch_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  Mismatch.class, Builder.class);
        }

        // Construct using com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
          // alwaysUseFieldBuilders is a base-class switch; when set, the field builder is created
          // at once, so the plain-list branches are never used.
          if (Mismatch.alwaysUseFieldBuilders) {
            getInvolvedColorFieldBuilder();
          }
        }
        @Override
        public Builder clear() {
          super.clear();
          // Resets source_ref to the empty default before handling the list, so a cleared builder
          // builds a message equal to the default instance.
          sourceRef_ = "";

          // In list mode the list falls back to the shared empty list and the mutable bit is
          // cleared; in field-builder mode the field builder is emptied but kept.
          if (involvedColorBuilder_ == null) {
            involvedColor_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            involvedColorBuilder_.clear();
          }
          return this;
        }

        @Override
        public Descriptors.Descriptor
            getDescriptorForType() {
          return Types.internal_static_jscomp_TypePool_DebugInfo_Mismatch_descriptor;
        }

        @Override
        public Mismatch getDefaultInstanceForType() {
          return Mismatch.getDefaultInstance();
        }

        @Override
        public Mismatch build() {
          Mismatch result = buildPartial();
          // isInitialized on a Mismatch always returns true, so build never throws for missing
          // fields and behaves like buildPartial.
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        @Override
        public Mismatch buildPartial() {
          Mismatch result =
              new Mismatch(this);
          int from_bitField0_ = bitField0_;
          // Copies the raw String or ByteString reference; both are immutable, so sharing it is
          // enough.
          result.sourceRef_ = sourceRef_;
          if (involvedColorBuilder_ == null) {
            // The builder's own ArrayList is handed to the result as a read-only view and the
            // mutable bit is cleared, so the next edit through ensureInvolvedColorIsMutable copies
            // the list instead of altering the built message.
            if (((bitField0_ & 0x00000001) != 0)) {
              involvedColor_ = Collections.unmodifiableList(involvedColor_);
              bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.involvedColor_ = involvedColor_;
          } else {
            // In field-builder mode the field builder produces the list, building any nested
            // TypePointer builders first.
            result.involvedColor_ = involvedColorBuilder_.build();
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
          // Only another Mismatch takes the typed fast path below; any other message goes through
          // the descriptor-based merge in the base class.
          if (other instanceof Mismatch) {
            return mergeFrom((Mismatch)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public Builder mergeFrom(Mismatch other) {
          // Merging the default instance cannot change anything, so it returns at once without
          // calling onChanged.
          if (other == Mismatch.getDefaultInstance()) return this;
          // A non-empty source_ref replaces the builder's value and an empty one leaves it, so
          // merging cannot clear an already set string.
          if (!other.getSourceRef().isEmpty()) {
            sourceRef_ = other.sourceRef_;
            onChanged();
          }
          if (involvedColorBuilder_ == null) {
            // Lists are appended: a builder holding [a] merged with a message holding [b, c] ends
            // with [a, b, c]; when the builder's list is empty it simply adopts the other
            // message's read-only list with the mutable bit cleared, deferring any copy until the
            // next edit.
            if (!other.involvedColor_.isEmpty()) {
              if (involvedColor_.isEmpty()) {
                involvedColor_ = other.involvedColor_;
                bitField0_ = (bitField0_ & ~0x00000001);
              } else {
                ensureInvolvedColorIsMutable();
                involvedColor_.addAll(other.involvedColor_);
              }
              onChanged();
            }
          } else {
            if (!other.involvedColor_.isEmpty()) {
              // If the field builder holds nothing it is disposed and replaced by the adopted
              // list, and recreated only when alwaysUseFieldBuilders is set; otherwise the
              // messages are appended to it.
              if (involvedColorBuilder_.isEmpty()) {
                involvedColorBuilder_.dispose();
                involvedColorBuilder_ = null;
                involvedColor_ = other.involvedColor_;
                bitField0_ = (bitField0_ & ~0x00000001);
                involvedColorBuilder_ =
                  Mismatch.alwaysUseFieldBuilders ?
                     getInvolvedColorFieldBuilder() : null;
              } else {
                involvedColorBuilder_.addAllMessages(other.involvedColor_);
              }
            }
          }
          // Unknown fields from the other message are merged too, so fields this code does not
          // recognise survive a merge.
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
          Mismatch parsedMessage = null;
          try {
            // Parses one full Mismatch from the stream and then merges it, so repeated fields
            // append to what the builder already holds.
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            // On a parse error the partial message is recovered from the exception and merged in
            // the finally block before the underlying exception is rethrown, so the builder may
            // hold partial data after a failure.
            parsedMessage = (Mismatch) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Bit 0x1 set means involvedColor_ is a private ArrayList this builder may modify in
         * place; clear means it may be shared with a built message or be the empty list.
         */
        private int bitField0_;

        /**
         * Holds a String or a ByteString, converted lazily by the two getters below like the
         * message's own field.
         */
        private Object sourceRef_ = "";
        /**
         * <code>string source_ref = 1;</code>
         */
        public String getSourceRef() {
          // Decodes and caches a ByteString set through setSourceRefBytes or a merge, so repeated
          // reads pay for the decode only once.
          Object ref = sourceRef_;
          if (!(ref instanceof String)) {
            com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString bs =
                (com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString) ref;
            String s = bs.toStringUtf8();
            sourceRef_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <code>string source_ref = 1;</code>
         */
        public com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString
            getSourceRefBytes() {
          Object ref = sourceRef_;
          if (ref instanceof String) {
            com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString b =
                com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            sourceRef_ = b;
            return b;
          } else {
            return (com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString) ref;
          }
        }
        /**
         * <code>string source_ref = 1;</code>
         */
        public Builder setSourceRef(
            String value) {
          // Null is rejected here because the field cannot represent an absent string; use
          // clearSourceRef to reset it.
          if (value == null) {
    throw new NullPointerException();
  }

          sourceRef_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>string source_ref = 1;</code>
         */
        public Builder clearSourceRef() {

          // Resets to the default instance's value, which is the empty string, rather than to
          // null.
          sourceRef_ = getDefaultInstance().getSourceRef();
          onChanged();
          return this;
        }
        /**
         * <code>string source_ref = 1;</code>
         */
        public Builder setSourceRefBytes(
            com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  // Rejects byte strings that are not valid UTF-8 so a string field never holds undecodable bytes;
  // valid bytes are stored as is and decoded only when read as text.
  checkByteStringIsUtf8(value);

          sourceRef_ = value;
          onChanged();
          return this;
        }

        /**
         * Starts as the shared empty immutable list; ensureInvolvedColorIsMutable must run before
         * any in-place change.
         */
        private List<TypePointer> involvedColor_ =
          Collections.emptyList();
        private void ensureInvolvedColorIsMutable() {
          // Copy-on-write: the first edit after construction, buildPartial or list adoption in
          // mergeFrom copies the current list into a new ArrayList and sets bit 0x1, so later
          // edits skip the copy.
          if (!((bitField0_ & 0x00000001) != 0)) {
            involvedColor_ = new ArrayList<TypePointer>(involvedColor_);
            bitField0_ |= 0x00000001;
           }
        }

        /**
         * Null until getInvolvedColorFieldBuilder is first called; after that involvedColor_ is
         * null and every accessor must go through this field builder.
         */
        private RepeatedFieldBuilderV3<
            TypePointer, TypePointer.Builder, TypePointerOrBuilder> involvedColorBuilder_;

        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public List<TypePointer> getInvolvedColorList() {
          if (involvedColorBuilder_ == null) {
            // Returns a read-only view over the builder's list, so later edits to the builder show
            // through the view.
            return Collections.unmodifiableList(involvedColor_);
          } else {
            return involvedColorBuilder_.getMessageList();
          }
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public int getInvolvedColorCount() {
          if (involvedColorBuilder_ == null) {
            return involvedColor_.size();
          } else {
            return involvedColorBuilder_.getCount();
          }
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public TypePointer getInvolvedColor(int index) {
          if (involvedColorBuilder_ == null) {
            return involvedColor_.get(index);
          } else {
            return involvedColorBuilder_.getMessage(index);
          }
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder setInvolvedColor(
            int index, TypePointer value) {
          if (involvedColorBuilder_ == null) {
            // In list mode a null value is rejected before the list is copied; an out-of-range
            // index makes List.set throw IndexOutOfBoundsException.
            if (value == null) {
              throw new NullPointerException();
            }
            ensureInvolvedColorIsMutable();
            involvedColor_.set(index, value);
            onChanged();
          } else {
            involvedColorBuilder_.setMessage(index, value);
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder setInvolvedColor(
            int index, TypePointer.Builder builderForValue) {
          if (involvedColorBuilder_ == null) {
            // The given builder is built immediately, so changes made to it afterwards do not
            // reach the stored element.
            ensureInvolvedColorIsMutable();
            involvedColor_.set(index, builderForValue.build());
            onChanged();
          } else {
            involvedColorBuilder_.setMessage(index, builderForValue.build());
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder addInvolvedColor(TypePointer value) {
          if (involvedColorBuilder_ == null) {
            // Null is rejected before the copy-on-write step, so a failed call leaves the list and
            // the mutable bit unchanged.
            if (value == null) {
              throw new NullPointerException();
            }
            ensureInvolvedColorIsMutable();
            involvedColor_.add(value);
            onChanged();
          } else {
            involvedColorBuilder_.addMessage(value);
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder addInvolvedColor(
            int index, TypePointer value) {
          if (involvedColorBuilder_ == null) {
            if (value == null) {
              throw new NullPointerException();
            }
            ensureInvolvedColorIsMutable();
            involvedColor_.add(index, value);
            onChanged();
          } else {
            involvedColorBuilder_.addMessage(index, value);
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder addInvolvedColor(
            TypePointer.Builder builderForValue) {
          if (involvedColorBuilder_ == null) {
            ensureInvolvedColorIsMutable();
            involvedColor_.add(builderForValue.build());
            onChanged();
          } else {
            involvedColorBuilder_.addMessage(builderForValue.build());
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder addInvolvedColor(
            int index, TypePointer.Builder builderForValue) {
          if (involvedColorBuilder_ == null) {
            ensureInvolvedColorIsMutable();
            involvedColor_.add(index, builderForValue.build());
            onChanged();
          } else {
            involvedColorBuilder_.addMessage(index, builderForValue.build());
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder addAllInvolvedColor(
            Iterable<? extends TypePointer> values) {
          if (involvedColorBuilder_ == null) {
            ensureInvolvedColorIsMutable();
            // Appends each value in iteration order to the private list prepared by
            // ensureInvolvedColorIsMutable.
            com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
                values, involvedColor_);
            onChanged();
          } else {
            involvedColorBuilder_.addAllMessages(values);
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder clearInvolvedColor() {
          if (involvedColorBuilder_ == null) {
            // Swaps in the shared empty list rather than clearing the old one in place, since the
            // old list may be shared with a built message.
            involvedColor_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
          } else {
            involvedColorBuilder_.clear();
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public Builder removeInvolvedColor(int index) {
          if (involvedColorBuilder_ == null) {
            ensureInvolvedColorIsMutable();
            // Copies the list first if it is shared, then removes; a bad index throws
            // IndexOutOfBoundsException from the list.
            involvedColor_.remove(index);
            onChanged();
          } else {
            involvedColorBuilder_.remove(index);
          }
          return this;
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public TypePointer.Builder getInvolvedColorBuilder(
            int index) {
          // Switches this builder to field-builder mode for good; the returned nested builder
          // stays linked, so edits to it show up in the next build.
          return getInvolvedColorFieldBuilder().getBuilder(index);
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public TypePointerOrBuilder getInvolvedColorOrBuilder(
            int index) {
          if (involvedColorBuilder_ == null) {
            return involvedColor_.get(index);  } else {
            return involvedColorBuilder_.getMessageOrBuilder(index);
          }
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public List<? extends TypePointerOrBuilder>
             getInvolvedColorOrBuilderList() {
          // In list mode this is the same read-only view getInvolvedColorList returns; in
          // field-builder mode it may expose live nested builders.
          if (involvedColorBuilder_ != null) {
            return involvedColorBuilder_.getMessageOrBuilderList();
          } else {
            return Collections.unmodifiableList(involvedColor_);
          }
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public TypePointer.Builder addInvolvedColorBuilder() {
          // Appends a new element started from the default TypePointer and returns its builder for
          // the caller to fill in.
          return getInvolvedColorFieldBuilder().addBuilder(
              TypePointer.getDefaultInstance());
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public TypePointer.Builder addInvolvedColorBuilder(
            int index) {
          return getInvolvedColorFieldBuilder().addBuilder(
              index, TypePointer.getDefaultInstance());
        }
        /**
         * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
         */
        public List<TypePointer.Builder>
             getInvolvedColorBuilderList() {
          return getInvolvedColorFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
            TypePointer, TypePointer.Builder, TypePointerOrBuilder>
            getInvolvedColorFieldBuilder() {
          if (involvedColorBuilder_ == null) {
            // Hands the current list and whether it is privately owned (bit 0x1) to the new field
            // builder, which copies a shared list before changing it.
            involvedColorBuilder_ = new RepeatedFieldBuilderV3<
                TypePointer, TypePointer.Builder, TypePointerOrBuilder>(
                    involvedColor_,
                    ((bitField0_ & 0x00000001) != 0),
                    getParentForChildren(),
                    isClean());
            // The list is dropped so nothing reads a stale copy; from here on the field builder is
            // the only holder of involved_color.
            involvedColor_ = null;
          }
          return involvedColorBuilder_;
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


        // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch)
      }

      // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch)
      private static final Mismatch DEFAULT_INSTANCE;
      static {
        // The empty message returned by getDefaultInstance; mergeFrom and toBuilder compare
        // against it by reference to skip needless work.
        DEFAULT_INSTANCE = new Mismatch();
      }

      public static Mismatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      private static final Parser<Mismatch>
          PARSER = new AbstractParser<Mismatch>() {
        @Override
        public Mismatch parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          // parsePartialFrom builds through the parsing constructor; the parseFrom methods
          // inherited from AbstractParser add the always-passing initialization check on top.
          return new Mismatch(input, extensionRegistry);
        }
      };

      public static Parser<Mismatch> parser() {
        // Nested readMessage calls in DebugInfo's parsing constructor use this parser for each
        // field 1 record.
        return PARSER;
      }

      @Override
      public Parser<Mismatch> getParserForType() {
        return PARSER;
      }

      @Override
      public Mismatch getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

    }
    /**
     * Read-only view shared by Mismatch and Mismatch.Builder, so code that only reads source_ref
     * and involved_color can accept either.
     */
    public interface MismatchOrBuilder extends
        // @@protoc_insertion_point(interface_extends:com.google.javascript.jscomp.serialization.TypePool.DebugInfo.Mismatch)
        MessageOrBuilder {

      /**
       * <code>string source_ref = 1;</code>
       */
      String getSourceRef();
      /**
       * <code>string source_ref = 1;</code>
       */
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString
          getSourceRefBytes();

      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      List<TypePointer> 
          getInvolvedColorList();
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      TypePointer getInvolvedColor(int index);
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      int getInvolvedColorCount();
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      List<? extends TypePointerOrBuilder>
          getInvolvedColorOrBuilderList();
      /**
       * <code>repeated .jscomp.TypePointer involved_color = 2;</code>
       */
      TypePointerOrBuilder getInvolvedColorOrBuilder(
          int index);
    }
    public static final int MISMATCH_FIELD_NUMBER = 1;
    /**
     * Either the shared empty list or a read-only list set by parsing or buildPartial; never null.
     */
    private List<Mismatch> mismatch_;
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    public List<Mismatch> getMismatchList() {
      // Returns the stored list directly without copying; it cannot be modified through this
      // reference.
      return mismatch_;
    }
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    public List<? extends MismatchOrBuilder>
        getMismatchOrBuilderList() {
      return mismatch_;
    }
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    public int getMismatchCount() {
      return mismatch_.size();
    }
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    public Mismatch getMismatch(int index) {
      return mismatch_.get(index);
    }
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    public MismatchOrBuilder getMismatchOrBuilder(
        int index) {
      return mismatch_.get(index);
    }

    private byte memoizedIsInitialized = -1;
    /**
     * No field of DebugInfo is required, so this always settles on true and caches that as 1.
     */
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Writes each Mismatch as a separate tag 10 record in list order, then the unknown fields.
      for (int i = 0; i < mismatch_.size(); i++) {
        output.writeMessage(1, mismatch_.get(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Computed once and cached, since a built DebugInfo does not change.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Each entry costs its tag byte, its length varint and its own encoded size; a list of two
      // empty Mismatch entries adds 4 bytes.
      for (int i = 0; i < mismatch_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, mismatch_.get(i));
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
      // A different class falls back to the base class comparison; otherwise the lists are
      // compared in order, then the unknown fields.
      if (!(obj instanceof DebugInfo)) {
        return super.equals(obj);
      }
      DebugInfo other = (DebugInfo) obj;

      if (!getMismatchList()
          .equals(other.getMismatchList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Same mixing scheme as Mismatch: for a DebugInfo with no mismatches and no unknown fields
      // the value is 29 times (19 times 41 plus the descriptor hash), plus the hash of the empty
      // unknown set.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (getMismatchCount() > 0) {
        hash = (37 * hash) + MISMATCH_FIELD_NUMBER;
        hash = (53 * hash) + getMismatchList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static DebugInfo parseFrom(
        java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      // All overloads share PARSER, so they accept the same bytes and fail the same way on
      // malformed input.
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DebugInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DebugInfo parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DebugInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DebugInfo parseDelimitedFrom(InputStream input)
        throws IOException {
      // Expects a varint length before the message body, matching what writeDelimitedTo produces.
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DebugInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DebugInfo parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DebugInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starts from DEFAULT_INSTANCE, whose toBuilder returns an empty builder without merging.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DebugInfo prototype) {
      // The prototype's mismatch list is adopted as a shared read-only list until the builder
      // first edits it.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // Only non-default instances pay for a merge into the new builder.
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
     * Protobuf type {@code com.google.javascript.jscomp.serialization.TypePool.DebugInfo}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.TypePool.DebugInfo)
        DebugInfoOrBuilder {
      /**
       * DebugInfo.Builder keeps mismatch either in the plain list mismatch_ or, once nested
       * builders are requested, in mismatchBuilder_; exactly one of the two is live.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Types.internal_static_jscomp_TypePool_DebugInfo_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Types.internal_static_jscomp_TypePool_DebugInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DebugInfo.class, Builder.class);
      }

      // Construct using com.google.javascript.jscomp.serialization.TypePool.DebugInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // Creates the field builder eagerly only when the base-class switch alwaysUseFieldBuilders
        // is set.
        if (DebugInfo.alwaysUseFieldBuilders) {
          getMismatchFieldBuilder();
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        // Returns the list to the shared empty list and clears the mutable bit, or empties the
        // field builder in place if one exists.
        if (mismatchBuilder_ == null) {
          mismatch_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          mismatchBuilder_.clear();
        }
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return Types.internal_static_jscomp_TypePool_DebugInfo_descriptor;
      }

      @Override
      public DebugInfo getDefaultInstanceForType() {
        return DebugInfo.getDefaultInstance();
      }

      @Override
      public DebugInfo build() {
        // The initialization check always passes for DebugInfo, so build and buildPartial return
        // the same result.
        DebugInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DebugInfo buildPartial() {
        DebugInfo result =
            new DebugInfo(this);
        int from_bitField0_ = bitField0_;
        // The list is passed to the result as a read-only view with the mutable bit cleared, so
        // the builder copies before its next change instead of editing the built message.
        if (mismatchBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            mismatch_ = Collections.unmodifiableList(mismatch_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.mismatch_ = mismatch_;
        } else {
          result.mismatch_ = mismatchBuilder_.build();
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
        if (other instanceof DebugInfo) {
          return mergeFrom((DebugInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(DebugInfo other) {
        // The default instance adds nothing, so merging it returns immediately without flagging a
        // change.
        if (other == DebugInfo.getDefaultInstance()) return this;
        if (mismatchBuilder_ == null) {
          // Appends the other message's mismatches after the builder's own; an empty builder
          // adopts the other list as is and copies it only on the next edit.
          if (!other.mismatch_.isEmpty()) {
            if (mismatch_.isEmpty()) {
              mismatch_ = other.mismatch_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureMismatchIsMutable();
              mismatch_.addAll(other.mismatch_);
            }
            onChanged();
          }
        } else {
          if (!other.mismatch_.isEmpty()) {
            // An empty field builder is discarded in favour of the adopted list and recreated only
            // when alwaysUseFieldBuilders is set; a non-empty one receives the messages appended.
            if (mismatchBuilder_.isEmpty()) {
              mismatchBuilder_.dispose();
              mismatchBuilder_ = null;
              mismatch_ = other.mismatch_;
              bitField0_ = (bitField0_ & ~0x00000001);
              mismatchBuilder_ =
                DebugInfo.alwaysUseFieldBuilders ?
                   getMismatchFieldBuilder() : null;
            } else {
              mismatchBuilder_.addAllMessages(other.mismatch_);
            }
          }
        }
        // Unknown fields are merged as well, so they are written out again by the built message.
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
        DebugInfo parsedMessage = null;
        try {
          // Parses a whole DebugInfo first, then merges it, so mismatches read from the stream are
          // appended to existing ones.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // The partial message recovered from the error is merged before the underlying exception
          // is rethrown, so the builder keeps what was read.
          parsedMessage = (DebugInfo) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 set means mismatch_ is a private ArrayList this builder owns; clear means it may
       * be shared.
       */
      private int bitField0_;

      /**
       * Starts as the shared empty list, which must never be changed in place.
       */
      private List<Mismatch> mismatch_ =
        Collections.emptyList();
      private void ensureMismatchIsMutable() {
        // Copies the list on the first edit after construction, buildPartial or adoption, then
        // sets bit 0x1 so further edits reuse the copy.
        if (!((bitField0_ & 0x00000001) != 0)) {
          mismatch_ = new ArrayList<Mismatch>(mismatch_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Stays null until a nested builder is requested; once created, mismatch_ is set to null and
       * this is the sole store.
       */
      private RepeatedFieldBuilderV3<
          Mismatch, Mismatch.Builder, MismatchOrBuilder> mismatchBuilder_;

      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public List<Mismatch> getMismatchList() {
        // Read-only view in list mode; in field-builder mode the field builder supplies the list.
        if (mismatchBuilder_ == null) {
          return Collections.unmodifiableList(mismatch_);
        } else {
          return mismatchBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public int getMismatchCount() {
        if (mismatchBuilder_ == null) {
          return mismatch_.size();
        } else {
          return mismatchBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Mismatch getMismatch(int index) {
        if (mismatchBuilder_ == null) {
          return mismatch_.get(index);
        } else {
          return mismatchBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder setMismatch(
          int index, Mismatch value) {
        if (mismatchBuilder_ == null) {
          // Null is rejected before the copy-on-write step; the index must already exist because
          // List.set cannot extend the list.
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMismatchIsMutable();
          mismatch_.set(index, value);
          onChanged();
        } else {
          mismatchBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder setMismatch(
          int index, Mismatch.Builder builderForValue) {
        if (mismatchBuilder_ == null) {
          // The supplied builder is built right away, so later edits to it are not reflected here.
          ensureMismatchIsMutable();
          mismatch_.set(index, builderForValue.build());
          onChanged();
        } else {
          mismatchBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder addMismatch(Mismatch value) {
        if (mismatchBuilder_ == null) {
          // Appends at the end; null is rejected first so a failed call leaves the builder
          // unchanged.
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMismatchIsMutable();
          mismatch_.add(value);
          onChanged();
        } else {
          mismatchBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder addMismatch(
          int index, Mismatch value) {
        if (mismatchBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMismatchIsMutable();
          mismatch_.add(index, value);
          onChanged();
        } else {
          mismatchBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder addMismatch(
          Mismatch.Builder builderForValue) {
        if (mismatchBuilder_ == null) {
          ensureMismatchIsMutable();
          mismatch_.add(builderForValue.build());
          onChanged();
        } else {
          mismatchBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder addMismatch(
          int index, Mismatch.Builder builderForValue) {
        if (mismatchBuilder_ == null) {
          ensureMismatchIsMutable();
          mismatch_.add(index, builderForValue.build());
          onChanged();
        } else {
          mismatchBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder addAllMismatch(
          Iterable<? extends Mismatch> values) {
        if (mismatchBuilder_ == null) {
          ensureMismatchIsMutable();
          // Appends the values in iteration order into the private copy prepared just above.
          com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, mismatch_);
          onChanged();
        } else {
          mismatchBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder clearMismatch() {
        if (mismatchBuilder_ == null) {
          // Replaces the list with the shared empty list instead of clearing in place, because the
          // old list may belong to a built DebugInfo.
          mismatch_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          mismatchBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Builder removeMismatch(int index) {
        if (mismatchBuilder_ == null) {
          // Removal first makes sure the list is private, so a built DebugInfo that shares the old
          // list is unaffected.
          ensureMismatchIsMutable();
          mismatch_.remove(index);
          onChanged();
        } else {
          mismatchBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Mismatch.Builder getMismatchBuilder(
          int index) {
        // Moves the builder into field-builder mode permanently; the nested builder returned stays
        // attached and its edits appear in later builds.
        return getMismatchFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public MismatchOrBuilder getMismatchOrBuilder(
          int index) {
        // In field-builder mode this may return a live nested builder rather than a built
        // Mismatch.
        if (mismatchBuilder_ == null) {
          return mismatch_.get(index);  } else {
          return mismatchBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public List<? extends MismatchOrBuilder>
           getMismatchOrBuilderList() {
        if (mismatchBuilder_ != null) {
          return mismatchBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(mismatch_);
        }
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Mismatch.Builder addMismatchBuilder() {
        // Appends an element seeded from the default Mismatch and returns the builder for filling
        // it in.
        return getMismatchFieldBuilder().addBuilder(
            Mismatch.getDefaultInstance());
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public Mismatch.Builder addMismatchBuilder(
          int index) {
        return getMismatchFieldBuilder().addBuilder(
            index, Mismatch.getDefaultInstance());
      }
      /**
       * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
       */
      public List<Mismatch.Builder>
           getMismatchBuilderList() {
        return getMismatchFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilderV3<
          Mismatch, Mismatch.Builder, MismatchOrBuilder>
          getMismatchFieldBuilder() {
        if (mismatchBuilder_ == null) {
          // Passes the current list together with its ownership bit, so the field builder knows
          // whether it must copy before changing it.
          mismatchBuilder_ = new RepeatedFieldBuilderV3<
              Mismatch, Mismatch.Builder, MismatchOrBuilder>(
                  mismatch_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          // Drops the plain list so no path can read it after the switch to field-builder mode.
          mismatch_ = null;
        }
        return mismatchBuilder_;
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


      // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.TypePool.DebugInfo)
    }

    // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.TypePool.DebugInfo)
    private static final DebugInfo DEFAULT_INSTANCE;
    static {
      // Empty DebugInfo returned by getDefaultInstance; TypePool.getDebugInfo returns it when
      // debug_info is absent.
      DEFAULT_INSTANCE = new DebugInfo();
    }

    public static DebugInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<DebugInfo>
        PARSER = new AbstractParser<DebugInfo>() {
      @Override
      public DebugInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Uses the parsing constructor; TypePool's parsing constructor also uses this parser for
        // field 3.
        return new DebugInfo(input, extensionRegistry);
      }
    };

    public static Parser<DebugInfo> parser() {
      // Exposed so enclosing messages can read DebugInfo records with readMessage.
      return PARSER;
    }

    @Override
    public Parser<DebugInfo> getParserForType() {
      return PARSER;
    }

    @Override
    public DebugInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }
  /**
   * Read-only view implemented by both DebugInfo and DebugInfo.Builder.
   */
  public interface DebugInfoOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.google.javascript.jscomp.serialization.TypePool.DebugInfo)
      MessageOrBuilder {

    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    List<DebugInfo.Mismatch> 
        getMismatchList();
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    DebugInfo.Mismatch getMismatch(int index);
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    int getMismatchCount();
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    List<? extends DebugInfo.MismatchOrBuilder>
        getMismatchOrBuilderList();
    /**
     * <code>repeated .jscomp.TypePool.DebugInfo.Mismatch mismatch = 1;</code>
     */
    DebugInfo.MismatchOrBuilder getMismatchOrBuilder(
        int index);
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  /**
   * Either the shared empty list or a read-only list from parsing or buildPartial, never null.
   */
  private List<TypeProto> type_;
  /**
   * <code>repeated .jscomp.TypeProto type = 1;</code>
   */
  public List<TypeProto> getTypeList() {
    // Returns the stored list directly; it cannot be modified through this reference.
    return type_;
  }
  /**
   * <code>repeated .jscomp.TypeProto type = 1;</code>
   */
  public List<? extends TypeProtoOrBuilder>
      getTypeOrBuilderList() {
    return type_;
  }
  /**
   * <code>repeated .jscomp.TypeProto type = 1;</code>
   */
  public int getTypeCount() {
    return type_.size();
  }
  /**
   * <code>repeated .jscomp.TypeProto type = 1;</code>
   */
  public TypeProto getType(int index) {
    // Index must lie between 0 and getTypeCount() minus 1, otherwise the list throws
    // IndexOutOfBoundsException.
    return type_.get(index);
  }
  /**
   * <code>repeated .jscomp.TypeProto type = 1;</code>
   */
  public TypeProtoOrBuilder getTypeOrBuilder(
      int index) {
    return type_.get(index);
  }

  public static final int DISAMBIGUATION_EDGES_FIELD_NUMBER = 2;
  /**
   * Holds the subtyping edges in wire or insertion order; the same read-only guarantees as type_
   * apply.
   */
  private List<SubtypingEdge> disambiguationEdges_;
  /**
   * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
   */
  public List<SubtypingEdge> getDisambiguationEdgesList() {
    return disambiguationEdges_;
  }
  /**
   * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
   */
  public List<? extends SubtypingEdgeOrBuilder>
      getDisambiguationEdgesOrBuilderList() {
    return disambiguationEdges_;
  }
  /**
   * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
   */
  public int getDisambiguationEdgesCount() {
    return disambiguationEdges_.size();
  }
  /**
   * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
   */
  public SubtypingEdge getDisambiguationEdges(int index) {
    return disambiguationEdges_.get(index);
  }
  /**
   * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
   */
  public SubtypingEdgeOrBuilder getDisambiguationEdgesOrBuilder(
      int index) {
    return disambiguationEdges_.get(index);
  }

  public static final int DEBUG_INFO_FIELD_NUMBER = 3;
  /**
   * Null means field 3 is absent, unlike the repeated fields, so an absent DebugInfo and an empty
   * one are distinguishable.
   */
  private DebugInfo debugInfo_;
  /**
   * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
   */
  public boolean hasDebugInfo() {
    // Tests for presence only; a present but empty DebugInfo still reports true.
    return debugInfo_ != null;
  }
  /**
   * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
   */
  public DebugInfo getDebugInfo() {
    // Never returns null: when the field is absent callers get the empty DebugInfo default
    // instance instead.
    return debugInfo_ == null ? DebugInfo.getDefaultInstance() : debugInfo_;
  }
  /**
   * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
   */
  public DebugInfoOrBuilder getDebugInfoOrBuilder() {
    return getDebugInfo();
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // No field here is required, so the check always ends with 1 and true.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes every type entry with tag 10, then every edge with tag 18, then debug_info, then
    // unknown fields, matching the field-number order the parser expects.
    for (int i = 0; i < type_.size(); i++) {
      output.writeMessage(1, type_.get(i));
    }
    for (int i = 0; i < disambiguationEdges_.size(); i++) {
      output.writeMessage(2, disambiguationEdges_.get(i));
    }
    // debug_info is written whenever it is set, even if empty; an empty DebugInfo costs 2 bytes,
    // the tag 26 byte and a zero length byte.
    if (debugInfo_ != null) {
      output.writeMessage(3, getDebugInfo());
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // Computed once per instance; valid because a built TypePool does not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < type_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, type_.get(i));
    }
    for (int i = 0; i < disambiguationEdges_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, disambiguationEdges_.get(i));
    }
    if (debugInfo_ != null) {
      size += CodedOutputStream
        .computeMessageSize(3, getDebugInfo());
    }
    // Unknown fields count toward the size so the cached value matches what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // A different class falls back to the base class comparison; the typed path compares the two
    // lists in order first.
    if (!(obj instanceof TypePool)) {
      return super.equals(obj);
    }
    TypePool other = (TypePool) obj;

    if (!getTypeList()
        .equals(other.getTypeList())) return false;
    if (!getDisambiguationEdgesList()
        .equals(other.getDisambiguationEdgesList())) return false;
    // Presence is compared before contents, so a pool with an empty debug_info never equals one
    // without it.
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
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // For a pool with nothing set and no unknown fields only the descriptor and the empty unknown
    // set contribute: 29 times (19 times 41 plus the descriptor hash) plus the unknown-set hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each repeated field contributes its number and list hash only when non-empty, so an empty
    // list hashes the same as an absent one.
    if (getTypeCount() > 0) {
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getTypeList().hashCode();
    }
    if (getDisambiguationEdgesCount() > 0) {
      hash = (37 * hash) + DISAMBIGUATION_EDGES_FIELD_NUMBER;
      hash = (53 * hash) + getDisambiguationEdgesList().hashCode();
    }
    // debug_info contributes whenever present, even if empty, in line with equals treating
    // presence as significant.
    if (hasDebugInfo()) {
      hash = (37 * hash) + DEBUG_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getDebugInfo().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static TypePool parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All overloads share PARSER, so they accept the same input and reject the same malformed
    // bytes.
    return PARSER.parseFrom(data);
  }
  public static TypePool parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TypePool parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TypePool parseFrom(
      com.google.javascript.jscomp.jarjar.com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TypePool parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TypePool parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TypePool parseFrom(InputStream input)
      throws IOException {
    // Stream variants surface I/O errors as IOException instead of wrapped parse errors.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TypePool parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static TypePool parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length first and then exactly that many bytes, so several pools can follow
    // each other in one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static TypePool parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TypePool parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TypePool parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from DEFAULT_INSTANCE, which takes the toBuilder branch that skips merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TypePool prototype) {
    // Copies the prototype through mergeFrom; its lists are shared read-only until the new builder
    // first edits them.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so only other instances are merged into the new
    // builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when a TypePool is edited as a nested field of another message; changes propagate to
    // the parent builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.google.javascript.jscomp.serialization.TypePool}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.javascript.jscomp.serialization.TypePool)
      TypePoolOrBuilder {
    /**
     * TypePool.Builder keeps each repeated field either as a plain list (type_,
     * disambiguationEdges_) or as a field builder, and debug_info either as debugInfo_ or as
     * debugInfoBuilder_; for each field only one representation is live at a time.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Types.internal_static_jscomp_TypePool_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Types.internal_static_jscomp_TypePool_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TypePool.class, Builder.class);
    }

    // Construct using com.google.javascript.jscomp.serialization.TypePool.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // Only the two repeated fields are created eagerly under alwaysUseFieldBuilders; the
      // debug_info field builder is still created on demand.
      if (TypePool.alwaysUseFieldBuilders) {
        getTypeFieldBuilder();
        getDisambiguationEdgesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Each repeated field falls back to the shared empty list with its ownership bit cleared, or
      // has its field builder emptied in place.
      if (typeBuilder_ == null) {
        type_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        typeBuilder_.clear();
      }
      if (disambiguationEdgesBuilder_ == null) {
        disambiguationEdges_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        disambiguationEdgesBuilder_.clear();
      }
      // Unlike the repeated fields, the debug_info field builder is dropped entirely, so
      // hasDebugInfo reports false again after clear.
      if (debugInfoBuilder_ == null) {
        debugInfo_ = null;
      } else {
        debugInfo_ = null;
        debugInfoBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Types.internal_static_jscomp_TypePool_descriptor;
    }

    @Override
    public TypePool getDefaultInstanceForType() {
      return TypePool.getDefaultInstance();
    }

    @Override
    public TypePool build() {
      // The initialization check always passes for TypePool, so build behaves like buildPartial.
      TypePool result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TypePool buildPartial() {
      TypePool result =
          new TypePool(this);
      int from_bitField0_ = bitField0_;
      // Each list is handed over as a read-only view with its ownership bit cleared, so the
      // builder copies before any later edit instead of changing the built pool.
      if (typeBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          type_ = Collections.unmodifiableList(type_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.type_ = type_;
      } else {
        result.type_ = typeBuilder_.build();
      }
      if (disambiguationEdgesBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          disambiguationEdges_ = Collections.unmodifiableList(disambiguationEdges_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.disambiguationEdges_ = disambiguationEdges_;
      } else {
        result.disambiguationEdges_ = disambiguationEdgesBuilder_.build();
      }
      // In builder mode the nested DebugInfo builder is built now; in plain mode the stored
      // DebugInfo reference, possibly null, is shared as is.
      if (debugInfoBuilder_ == null) {
        result.debugInfo_ = debugInfo_;
      } else {
        result.debugInfo_ = debugInfoBuilder_.build();
      }
      // Notifies the base class that a message was built from this builder.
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
      // Another TypePool takes the typed merge below; any other message goes through the
      // descriptor-based merge in the base class.
      if (other instanceof TypePool) {
        return mergeFrom((TypePool)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(TypePool other) {
      // Merging the default instance changes nothing, so it returns immediately without flagging a
      // change.
      if (other == TypePool.getDefaultInstance()) return this;
      // Type entries are appended: a builder holding [t1] merged with a pool holding [t2] ends
      // with [t1, t2]; an empty builder just adopts the other read-only list with bit 0x1 cleared.
      if (typeBuilder_ == null) {
        if (!other.type_.isEmpty()) {
          if (type_.isEmpty()) {
            type_ = other.type_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureTypeIsMutable();
            type_.addAll(other.type_);
          }
          onChanged();
        }
      } else {
        if (!other.type_.isEmpty()) {
          // An empty field builder is disposed in favour of the adopted list and recreated only
          // under alwaysUseFieldBuilders; otherwise the messages are appended to it.
          if (typeBuilder_.isEmpty()) {
            typeBuilder_.dispose();
            typeBuilder_ = null;
            type_ = other.type_;
            bitField0_ = (bitField0_ & ~0x00000001);
            typeBuilder_ =
              TypePool.alwaysUseFieldBuilders ?
                 getTypeFieldBuilder() : null;
          } else {
            typeBuilder_.addAllMessages(other.type_);
          }
        }
      }
      // Edges follow the same append-or-adopt rules as type entries, tracked by bit 0x2.
      if (disambiguationEdgesBuilder_ == null) {
        if (!other.disambiguationEdges_.isEmpty()) {
          if (disambiguationEdges_.isEmpty()) {
            disambiguationEdges_ = other.disambiguationEdges_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureDisambiguationEdgesIsMutable();
            disambiguationEdges_.addAll(other.disambiguationEdges_);
          }
          onChanged();
        }
      } else {
        if (!other.disambiguationEdges_.isEmpty()) {
          if (disambiguationEdgesBuilder_.isEmpty()) {
            disambiguationEdgesBuilder_.dispose();
            disambiguationEdgesBuilder_ = null;
            disambiguationEdges_ = other.disambiguationEdges_;
            bitField0_ = (bitField0_ & ~0x00000002);
            disambiguationEdgesBuilder_ =
              TypePool.alwaysUseFieldBuilders ?
                 getDisambiguationEdgesFieldBuilder() : null;
          } else {
            disambiguationEdgesBuilder_.addAllMessages(other.disambiguationEdges_);
          }
        }
      }
      // A present debug_info is merged rather than replaced, so mismatch lists from both sides end
      // up concatenated.
      if (other.hasDebugInfo()) {
        mergeDebugInfo(other.getDebugInfo());
      }
      // Unknown fields are merged too and are written again by the next built pool.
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
      TypePool parsedMessage = null;
      try {
        // Parses a complete TypePool before merging, so entries read from the stream are appended
        // after the builder's existing ones.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the partial pool is taken from the exception and merged in the finally block
        // before the underlying exception is rethrown.
        parsedMessage = (TypePool) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x1 set means type_ is a private ArrayList and bit 0x2 the same for
     * disambiguationEdges_; a clear bit means the list may be shared and must be copied before any
     * change.
     */
    private int bitField0_;

    /**
     * Starts as the shared empty immutable list; ensureTypeIsMutable must run before any in-place
     * edit.
     */
    private List<TypeProto> type_ =
      Collections.emptyList();
    private void ensureTypeIsMutable() {
      // Copy-on-write: copies the current list once and sets bit 0x1, so later edits until the
      // next buildPartial or adoption work in place.
      if (!((bitField0_ & 0x00000001) != 0)) {
        type_ = new ArrayList<TypeProto>(type_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until a nested type builder is requested; afterwards type_ is null and this holds the
     * entries.
     */
    private RepeatedFieldBuilderV3<
        TypeProto, TypeProto.Builder, TypeProtoOrBuilder> typeBuilder_;

    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public List<TypeProto> getTypeList() {
      if (typeBuilder_ == null) {
        // Read-only view over the builder's list; later edits to the builder are visible through
        // it.
        return Collections.unmodifiableList(type_);
      } else {
        return typeBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public int getTypeCount() {
      // In either mode this reflects the current number of type entries, including ones still held
      // as nested builders.
      if (typeBuilder_ == null) {
        return type_.size();
      } else {
        return typeBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public TypeProto getType(int index) {
      if (typeBuilder_ == null) {
        return type_.get(index);
      } else {
        return typeBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder setType(
        int index, TypeProto value) {
      if (typeBuilder_ == null) {
        // Null is rejected before the list is copied; the index must already exist because
        // List.set cannot grow the list.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTypeIsMutable();
        type_.set(index, value);
        onChanged();
      } else {
        typeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder setType(
        int index, TypeProto.Builder builderForValue) {
      if (typeBuilder_ == null) {
        // The supplied builder is built immediately, so later changes to it do not affect the
        // stored entry.
        ensureTypeIsMutable();
        type_.set(index, builderForValue.build());
        onChanged();
      } else {
        typeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder addType(TypeProto value) {
      if (typeBuilder_ == null) {
        // Appends at the end after rejecting null, so a failed call leaves the list and its
        // ownership bit untouched.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTypeIsMutable();
        type_.add(value);
        onChanged();
      } else {
        typeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder addType(
        int index, TypeProto value) {
      if (typeBuilder_ == null) {
        // Inserts at the given position, shifting later entries right; an index beyond the current
        // count throws IndexOutOfBoundsException.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTypeIsMutable();
        type_.add(index, value);
        onChanged();
      } else {
        typeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder addType(
        TypeProto.Builder builderForValue) {
      if (typeBuilder_ == null) {
        ensureTypeIsMutable();
        type_.add(builderForValue.build());
        onChanged();
      } else {
        typeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder addType(
        int index, TypeProto.Builder builderForValue) {
      if (typeBuilder_ == null) {
        ensureTypeIsMutable();
        type_.add(index, builderForValue.build());
        onChanged();
      } else {
        typeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder addAllType(
        Iterable<? extends TypeProto> values) {
      if (typeBuilder_ == null) {
        ensureTypeIsMutable();
        // Appends the values in iteration order into the private copy made just above.
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, type_);
        onChanged();
      } else {
        typeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder clearType() {
      if (typeBuilder_ == null) {
        // Swaps in the shared empty list instead of clearing in place, because the old list may
        // belong to a built pool.
        type_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        typeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public Builder removeType(int index) {
      if (typeBuilder_ == null) {
        ensureTypeIsMutable();
        // Ensures a private copy before removing, so a previously built TypePool keeps its
        // entries.
        type_.remove(index);
        onChanged();
      } else {
        typeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public TypeProto.Builder getTypeBuilder(
        int index) {
      // Switches type_ to field-builder mode for the rest of this builder's life; edits to the
      // returned nested builder appear in the next build.
      return getTypeFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public TypeProtoOrBuilder getTypeOrBuilder(
        int index) {
      if (typeBuilder_ == null) {
        return type_.get(index);  } else {
        return typeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public List<? extends TypeProtoOrBuilder>
         getTypeOrBuilderList() {
      if (typeBuilder_ != null) {
        return typeBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(type_);
      }
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public TypeProto.Builder addTypeBuilder() {
      // Appends an entry seeded from the default TypeProto and returns its builder for filling in.
      return getTypeFieldBuilder().addBuilder(
          TypeProto.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public TypeProto.Builder addTypeBuilder(
        int index) {
      return getTypeFieldBuilder().addBuilder(
          index, TypeProto.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.TypeProto type = 1;</code>
     */
    public List<TypeProto.Builder>
         getTypeBuilderList() {
      return getTypeFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        TypeProto, TypeProto.Builder, TypeProtoOrBuilder>
        getTypeFieldBuilder() {
      if (typeBuilder_ == null) {
        // Passes the current list and its ownership bit to the new field builder, which copies a
        // shared list before changing it.
        typeBuilder_ = new RepeatedFieldBuilderV3<
            TypeProto, TypeProto.Builder, TypeProtoOrBuilder>(
                type_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // Drops the plain list so no code path reads it after the switch.
        type_ = null;
      }
      return typeBuilder_;
    }

    /**
     * Starts as the shared empty list; edits must go through ensureDisambiguationEdgesIsMutable
     * first.
     */
    private List<SubtypingEdge> disambiguationEdges_ =
      Collections.emptyList();
    private void ensureDisambiguationEdgesIsMutable() {
      // Copies the list once on the first edit and sets bit 0x2, leaving bit 0x1 for type_
      // untouched.
      if (!((bitField0_ & 0x00000002) != 0)) {
        disambiguationEdges_ = new ArrayList<SubtypingEdge>(disambiguationEdges_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Null until a nested edge builder is requested; afterwards disambiguationEdges_ is null and
     * this is the only store.
     */
    private RepeatedFieldBuilderV3<
        SubtypingEdge, SubtypingEdge.Builder, SubtypingEdgeOrBuilder> disambiguationEdgesBuilder_;

    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public List<SubtypingEdge> getDisambiguationEdgesList() {
      // Read-only view in list mode; the field builder supplies the list once it exists.
      if (disambiguationEdgesBuilder_ == null) {
        return Collections.unmodifiableList(disambiguationEdges_);
      } else {
        return disambiguationEdgesBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public int getDisambiguationEdgesCount() {
      if (disambiguationEdgesBuilder_ == null) {
        return disambiguationEdges_.size();
      } else {
        return disambiguationEdgesBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public SubtypingEdge getDisambiguationEdges(int index) {
      if (disambiguationEdgesBuilder_ == null) {
        return disambiguationEdges_.get(index);
      } else {
        return disambiguationEdgesBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder setDisambiguationEdges(
        int index, SubtypingEdge value) {
      if (disambiguationEdgesBuilder_ == null) {
        // Null is rejected before copying; the index must name an existing edge.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.set(index, value);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder setDisambiguationEdges(
        int index, SubtypingEdge.Builder builderForValue) {
      if (disambiguationEdgesBuilder_ == null) {
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.set(index, builderForValue.build());
        onChanged();
      } else {
        disambiguationEdgesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder addDisambiguationEdges(SubtypingEdge value) {
      if (disambiguationEdgesBuilder_ == null) {
        // Appends after rejecting null, so a failed call leaves the builder unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.add(value);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder addDisambiguationEdges(
        int index, SubtypingEdge value) {
      if (disambiguationEdgesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.add(index, value);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder addDisambiguationEdges(
        SubtypingEdge.Builder builderForValue) {
      if (disambiguationEdgesBuilder_ == null) {
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.add(builderForValue.build());
        onChanged();
      } else {
        disambiguationEdgesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder addDisambiguationEdges(
        int index, SubtypingEdge.Builder builderForValue) {
      if (disambiguationEdgesBuilder_ == null) {
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.add(index, builderForValue.build());
        onChanged();
      } else {
        disambiguationEdgesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder addAllDisambiguationEdges(
        Iterable<? extends SubtypingEdge> values) {
      if (disambiguationEdgesBuilder_ == null) {
        ensureDisambiguationEdgesIsMutable();
        // Appends the values in iteration order into the private copy prepared just above.
        com.google.javascript.jscomp.jarjar.com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, disambiguationEdges_);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder clearDisambiguationEdges() {
      if (disambiguationEdgesBuilder_ == null) {
        // Replaces the list with the shared empty one and clears bit 0x2, since a built pool may
        // still share the old list.
        disambiguationEdges_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public Builder removeDisambiguationEdges(int index) {
      if (disambiguationEdgesBuilder_ == null) {
        ensureDisambiguationEdgesIsMutable();
        disambiguationEdges_.remove(index);
        onChanged();
      } else {
        disambiguationEdgesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public SubtypingEdge.Builder getDisambiguationEdgesBuilder(
        int index) {
      // Moves the edges into field-builder mode permanently; the returned builder stays linked to
      // this one.
      return getDisambiguationEdgesFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public SubtypingEdgeOrBuilder getDisambiguationEdgesOrBuilder(
        int index) {
      if (disambiguationEdgesBuilder_ == null) {
        return disambiguationEdges_.get(index);  } else {
        return disambiguationEdgesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public List<? extends SubtypingEdgeOrBuilder>
         getDisambiguationEdgesOrBuilderList() {
      if (disambiguationEdgesBuilder_ != null) {
        return disambiguationEdgesBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(disambiguationEdges_);
      }
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public SubtypingEdge.Builder addDisambiguationEdgesBuilder() {
      // Appends an edge started from the default SubtypingEdge and returns its builder.
      return getDisambiguationEdgesFieldBuilder().addBuilder(
          SubtypingEdge.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public SubtypingEdge.Builder addDisambiguationEdgesBuilder(
        int index) {
      return getDisambiguationEdgesFieldBuilder().addBuilder(
          index, SubtypingEdge.getDefaultInstance());
    }
    /**
     * <code>repeated .jscomp.SubtypingEdge disambiguation_edges = 2;</code>
     */
    public List<SubtypingEdge.Builder>
         getDisambiguationEdgesBuilderList() {
      return getDisambiguationEdgesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        SubtypingEdge, SubtypingEdge.Builder, SubtypingEdgeOrBuilder>
        getDisambiguationEdgesFieldBuilder() {
      if (disambiguationEdgesBuilder_ == null) {
        // Passes the list and its ownership bit 0x2, then the plain list is dropped so only the
        // field builder remains.
        disambiguationEdgesBuilder_ = new RepeatedFieldBuilderV3<
            SubtypingEdge, SubtypingEdge.Builder, SubtypingEdgeOrBuilder>(
                disambiguationEdges_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        disambiguationEdges_ = null;
      }
      return disambiguationEdgesBuilder_;
    }

    /**
     * Null means debug_info is unset; once debugInfoBuilder_ exists this field is null and the
     * value lives in the field builder.
     */
    private DebugInfo debugInfo_;
    private SingleFieldBuilderV3<
        DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder> debugInfoBuilder_;
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public boolean hasDebugInfo() {
      // Reports true once the field builder exists, even if nothing was set through it, for
      // example right after getDebugInfoBuilder.
      return debugInfoBuilder_ != null || debugInfo_ != null;
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public DebugInfo getDebugInfo() {
      // Never returns null: an unset field yields the empty default DebugInfo.
      if (debugInfoBuilder_ == null) {
        return debugInfo_ == null ? DebugInfo.getDefaultInstance() : debugInfo_;
      } else {
        return debugInfoBuilder_.getMessage();
      }
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public Builder setDebugInfo(DebugInfo value) {
      if (debugInfoBuilder_ == null) {
        // Null is rejected; use clearDebugInfo to unset the field.
        if (value == null) {
          throw new NullPointerException();
        }
        debugInfo_ = value;
        onChanged();
      } else {
        debugInfoBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public Builder setDebugInfo(
        DebugInfo.Builder builderForValue) {
      if (debugInfoBuilder_ == null) {
        // Builds the supplied builder now, so later edits to it do not reach this pool.
        debugInfo_ = builderForValue.build();
        onChanged();
      } else {
        debugInfoBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public Builder mergeDebugInfo(DebugInfo value) {
      if (debugInfoBuilder_ == null) {
        // With a value already present the two are merged, concatenating mismatches: [m1] merged
        // with [m2] becomes [m1, m2]; with none present the given value is stored as is.
        if (debugInfo_ != null) {
          debugInfo_ =
            DebugInfo.newBuilder(debugInfo_).mergeFrom(value).buildPartial();
        } else {
          debugInfo_ = value;
        }
        onChanged();
      } else {
        // In builder mode the merge goes to the nested field builder instead.
        debugInfoBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public Builder clearDebugInfo() {
      if (debugInfoBuilder_ == null) {
        // Unsets the field in plain mode; in builder mode the field builder is discarded too, so
        // hasDebugInfo reports false again.
        debugInfo_ = null;
        onChanged();
      } else {
        debugInfo_ = null;
        debugInfoBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public DebugInfo.Builder getDebugInfoBuilder() {
      
      // Flags a change and creates the field builder, so the next build includes debug_info even
      // if the returned builder is never edited.
      onChanged();
      return getDebugInfoFieldBuilder().getBuilder();
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    public DebugInfoOrBuilder getDebugInfoOrBuilder() {
      // In builder mode this may return a live nested builder; otherwise the stored value or the
      // default instance, never null.
      if (debugInfoBuilder_ != null) {
        return debugInfoBuilder_.getMessageOrBuilder();
      } else {
        return debugInfo_ == null ?
            DebugInfo.getDefaultInstance() : debugInfo_;
      }
    }
    /**
     * <code>.jscomp.TypePool.DebugInfo debug_info = 3;</code>
     */
    private SingleFieldBuilderV3<
        DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder>
        getDebugInfoFieldBuilder() {
      if (debugInfoBuilder_ == null) {
        // Seeds the field builder with the current value, or the default instance when unset, so
        // existing debug_info is kept when switching modes.
        debugInfoBuilder_ = new SingleFieldBuilderV3<
            DebugInfo, DebugInfo.Builder, DebugInfoOrBuilder>(
                getDebugInfo(),
                getParentForChildren(),
                isClean());
        // Drops the plain reference so the field builder is the only holder from now on.
        debugInfo_ = null;
      }
      return debugInfoBuilder_;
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


    // @@protoc_insertion_point(builder_scope:com.google.javascript.jscomp.serialization.TypePool)
  }

  // @@protoc_insertion_point(class_scope:com.google.javascript.jscomp.serialization.TypePool)
  private static final TypePool DEFAULT_INSTANCE;
  static {
    // The empty pool returned by getDefaultInstance; mergeFrom and toBuilder compare against it by
    // reference to skip needless work.
    DEFAULT_INSTANCE = new TypePool();
  }

  public static TypePool getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<TypePool>
      PARSER = new AbstractParser<TypePool>() {
    @Override
    public TypePool parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Creates each pool through the parsing constructor; parseFrom on AbstractParser adds the
      // always-passing initialization check.
      return new TypePool(input, extensionRegistry);
    }
  };

  public static Parser<TypePool> parser() {
    // Exposed for callers and enclosing messages that read TypePool records from a stream.
    return PARSER;
  }

  @Override
  public Parser<TypePool> getParserForType() {
    // Lets base-class code parse this message type without naming the class.
    return PARSER;
  }

  @Override
  public TypePool getDefaultInstanceForType() {
    // Same empty instance as getDefaultInstance, reached through the instance method the base
    // class calls.
    return DEFAULT_INSTANCE;
  }

}
