/*
 * Thrift struct carrying a 16-bit version and an optional string-to-string map. read and write
 * move it to and from a TProtocol stream as field 1 (i16) and field 2 (map), and read skips
 * unknown fields. A one-slot isset array records whether version was set; compareTo uses it for
 * ordering, while equality and hashing look only at the values. Entries are created lazily by
 * putEntry or replaced as a whole by setEntries.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Dictionary implements Serializable {
  /**
   * Field 1, type 6 (TType.I16), is written on every write whether or not the version was set.
   */
  private static final TField versionField = new TField("version", (byte) 6, (short) 1);
  /**
   * Field 2, type 13 (TType.MAP), is written only when entries is non-null.
   */
  private static final TField entriesField = new TField("entries", (byte) 13, (short) 2);
  /**
   * Slot 0 becomes true once version is assigned through setVersion or read; for field 2, presence
   * is simply entries being non-null.
   */
  private boolean[] issetBitfield = new boolean[1];
  public short version;
  public Map<String, String> entries;
  
  public Dictionary() {
  }
  
  public Dictionary(Dictionary thriftTemplate) {
    {
      // Copying the isset flags keeps the copy in the same compareTo position as the template.
      System.arraycopy(thriftTemplate.issetBitfield, 0, issetBitfield, 0, thriftTemplate.issetBitfield.length);
    }
    version = thriftTemplate.version;
    if (thriftTemplate.entries != null) {
          // A new HashMap is built, so later puts on either object don't show in the other; the
          // String keys and values themselves are shared.
          Map<String, String> entriesCopy = new HashMap<String, String>();
          for (Iterator<Map.Entry<String, String>> iterator = thriftTemplate.entries.entrySet().iterator(); iterator.hasNext(); ) {
              Map.Entry<String, String> otherElement = iterator.next();
              String copyKey = otherElement.getKey();
              String copyValue = otherElement.getValue();
              entriesCopy.put(copyKey, copyValue);
            }
          entries = entriesCopy;
        }
  }
  
  public boolean isEqualTo(Dictionary thriftTemplate) {
    if (thriftTemplate == null) {
      return false;
    }
    // Version is compared by value even when unset, so an unset version equals an explicit 0.
    if (version != thriftTemplate.version) {
      return false;
    }
    boolean this_present_entries = this.entries != null;
    boolean that_present_entries = thriftTemplate.entries != null;
    // Two null maps count as equal; one null and one present map differ, even if the present map
    // is empty.
    if (this_present_entries || that_present_entries) {
      if (!(this_present_entries && that_present_entries)) {
        return false;
      }
      if (!entries.equals(thriftTemplate.entries)) {
        return false;
      }
    }
    return true;
  }
  
  public Map<String, String> getEntries() {
    return entries;
  }
  
  /**
   * Ordering runs class name across types, then unset version before set, then the version value,
   * then absent entries before present, then map contents through TBaseHelper.
   */
  public int compareTo(Object thriftTemplate) {
    if (!Dictionary.class.equals(thriftTemplate.getClass())) {
      return Dictionary.class.getName().compareTo(thriftTemplate.getClass().getName());
    }
    Dictionary otherTyped = (Dictionary) thriftTemplate;
    int lastComparison = 0;
    lastComparison = TBaseHelper.compareTo(issetBitfield[0], otherTyped.issetBitfield[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Versions are compared only when set; the flags have already matched by this point.
    if (issetBitfield[0]) {
      lastComparison = TBaseHelper.compareTo(version, otherTyped.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(entries != null, otherTyped.entries != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (entries != null) {
      lastComparison = TBaseHelper.compareTo(entries, otherTyped.entries);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  public void putEntry(String key, String val) {
    // The map is created on first use, so the first putEntry turns absent entries into present
    // ones.
    if (entries == null) {
      entries = new HashMap<String, String>();
    }
    // A duplicate key replaces the earlier value.
    entries.put(key, val);
  }
  
  public boolean equals(Object thriftTemplate) {
    if (thriftTemplate == null) {
      return false;
    }
    if (thriftTemplate instanceof Dictionary) {
      return isEqualTo((Dictionary) thriftTemplate);
    }
    return false;
  }
  
  public void setEntries(Map<String, String> setEntries) {
    // The given map is stored without copying, so later changes by the caller show here; null
    // makes field 2 absent.
    entries = setEntries;
  }
  
  public void setEntriesIsSet(boolean value) {
    // Only false has an effect, clearing entries; true leaves the map as it is, since presence is
    // just non-null.
    if (!value) {
      entries = null;
    }
  }
  
  public void setVersion(short setVersion) {
    version = setVersion;
    // Marking slot 0 makes compareTo treat the version as set.
    issetBitfield[0] = true;
  }
  
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // The hash covers version and entries but not the isset flag, matching isEqualTo so that equal
    // objects hash alike.
    builder.append(true);
    builder.append(version);
    boolean present_entries = entries != null;
    builder.append(present_entries);
    if (present_entries) {
      builder.append(entries);
    }
    return builder.toHashCode();
  }
  
  public void validate() throws TException {
  }
  
  /**
   * Fields are read until STOP; an unknown id or a known id with the wrong wire type is skipped,
   * so fields missing from the stream keep their current values.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I16) {
            version = iprot.readI16();
            issetBitfield[0] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.MAP) {
            {
              TMap map = iprot.readMapBegin();
              // Pre-sized at twice the announced count, e.g. 3 pairs give capacity 6; on a
              // repeated key the later pair wins.
              entries = new HashMap<String, String>(2 * map.size);
              for (int i = 0; i < map.size; i++) {
                String key;
                String val;
                key = iprot.readString();
                val = iprot.readString();
                entries.put(key, val);
              }
              iprot.readMapEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate is empty here, so no field is required for a read to succeed.
    validate();
  }
  
  public String toString() {
    StringBuffer ret = new StringBuffer("Dictionary(");
    ret.append("version:");
    ret.append(version);
    ret.append(", ");
    ret.append("entries:");
    if (entries == null) {
      ret.append("null");
    } else {
      ret.append(entries);
    }
    ret.append(")");
    return ret.toString();
  }
  
  public void write(TProtocol oprot) throws TException {
    validate();
    oprot.writeStructBegin(new TStruct("Dictionary"));
    oprot.writeFieldBegin(versionField);
    // Version goes out even if never set, so a reader gets 0 and marks it as set.
    oprot.writeI16(version);
    oprot.writeFieldEnd();
    if (entries != null) {
      oprot.writeFieldBegin(entriesField);
      {
        // Key and value type 11 is TType.STRING; the count comes from entries.size().
        oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, entries.size()));
        for (Map.Entry<String, String> entry : entries.entrySet()) {
          oprot.writeString(entry.getKey());
          oprot.writeString(entry.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
  
}
