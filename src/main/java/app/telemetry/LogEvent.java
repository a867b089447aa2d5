/*
 * A protocol buffer lite message with three optional fields, a count, a timestamp and a name,
 * whose behaviour is dispatched through dynamicMethod. The runtime calls that method with an
 * operation code to merge, parse, or get instances, builders and the parser. One immutable default
 * instance, created in the static block, backs the parser and every builder.
 */
package app.telemetry;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class LogEvent extends GeneratedMessageLite<LogEvent, LogEvent.Builder>
    implements MessageLiteOrBuilder {
  private static final LogEvent defaultInstance;
  private static volatile Parser<LogEvent> parser;
  /**
   * Presence bits: 1 for count, 2 for timestamp, 4 for name; a field counts as set only when its
   * bit is on, whatever its value.
   */
  private int bitField0_;
  private long timestamp_;
  private String name_;
  private int count_;

  private LogEvent() {
    name_ = "";
  }

  public boolean hasTimestamp() {
    return ((bitField0_ & 2) == 2);
  }

  public boolean hasName() {
    return ((bitField0_ & 4) == 4);
  }

  public boolean hasCount() {
    return ((bitField0_ & 1) == 1);
  }

  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        LogEvent other = (LogEvent) arg1;
        // The visitor receives the presence flag and value of each field from both messages and
        // returns the value to keep.
        count_ = visitor.visitInt(hasCount(), count_,
            other.hasCount(), other.count_);
        timestamp_ = visitor.visitLong(hasTimestamp(), timestamp_,
            other.hasTimestamp(), other.timestamp_);
        name_ = visitor.visitString(hasName(), name_,
            other.hasName(), other.name_);
        // Only a merge also unions the presence bits, so a field set in either message stays
        // marked as set.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // A tag packs field number and wire type as (field << 3) | type: 8 is field 1 as
            // varint, 17 is field 2 as 64-bit fixed, 26 is field 3 length-delimited; 0 means the
            // input has ended.
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                break;
              }
              default: {
                // Other tags are handed to parseUnknownField; a false return ends parsing.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              case 8: {
                bitField0_ |= 1;
                count_ = input.n();
                break;
              }
              case 17: {
                bitField0_ |= 2;
                timestamp_ = input.m();
                break;
              }
              case 26: {
                String s = input.x();

                bitField0_ |= 4;
                name_ = s;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse failures are rethrown unchecked with the partly filled message attached to the
            // InvalidProtocolBufferException cause.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking: parser is volatile, so the instance built under the class lock
        // is seen complete by other threads and only one is created.
        if (parser == null) {
          synchronized (LogEvent.class) {
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                  defaultInstance);
            }
          }
        }
        return parser;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case NEW_MUTABLE_INSTANCE: {
        return new LogEvent();
      }
    }
    throw new UnsupportedOperationException();
  }

  static {
    defaultInstance = new LogEvent();
    // Making the shared default instance immutable keeps it from being changed through any builder
    // or caller.
    defaultInstance.makeImmutable();
  }

  public static Parser<LogEvent> parser() {
    // Returns the same lazily built parser as the GET_PARSER case, reached through the default
    // instance.
    return defaultInstance.getParserForType();
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<LogEvent, Builder>
      implements MessageLiteOrBuilder {
    private Builder() {
      // Each builder starts from the default instance, so a fresh builder has no field set.
      super(defaultInstance);
    }
  }
}
