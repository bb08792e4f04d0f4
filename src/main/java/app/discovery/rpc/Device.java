/*
 * Describes a device and moves it across a Thrift protocol. read fills fields from ids 1 to 12,
 * checking the type of each, and write emits them back in id order. The nullable fields (the
 * strings, the routes map and exInfo) are written only when non-null. deviceType and
 * protocolVersion are ints and are always written, so an unset one travels as 0. The copy
 * constructor and deepCopy clone routes entry by entry and also clone exInfo, which keeps copies
 * independent of the original's nested objects. equals and hashCode cover the same twelve fields.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A device as the platform knows it: uuid, friendly name, DeviceType value and its routes keyed by
 * channel name, plus extended info and the hints and categories that discovery carries.
 */
public final class Device implements Serializable {
  /**
   * Each descriptor pairs a field name with its wire type and id. read dispatches on the same ids
   * and types, so changing one here without changing its read case breaks round trips.
   */
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 1);
  private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 2);
  private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short) 3);
  private static final TField ROUTES_FIELD_DESC = new TField("routes", TType.MAP, (short) 4);
  private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", TType.STRUCT, (short) 5);
  private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", TType.STRING, (short) 6);
  private static final TField OWNER_HINT_FIELD_DESC = new TField("ownerHint", TType.STRING, (short) 7);
  private static final TField GROUP_HINT_FIELD_DESC = new TField("groupHint", TType.STRING, (short) 8);
  private static final TField DEVICE_CATEGORY_FIELD_DESC = new TField("deviceCategory", TType.STRING, (short) 9);
  private static final TField APP_TYPE_FIELD_DESC = new TField("appType", TType.STRING, (short) 10);
  private static final TField FAMILY_FIELD_DESC = new TField("family", TType.STRING, (short) 11);
  private static final TField PROTOCOL_VERSION_FIELD_DESC = new TField("protocolVersion", TType.I32, (short) 12);

  public String friendlyName;
  public String uuid;
  /**
   * A plain int with no range check here. Any 32-bit value read from the wire is stored and
   * written back as is.
   */
  public int deviceType;
  /**
   * Values are ConnectionInfo structs. A null map differs from an empty one on the wire, where
   * null is omitted and empty is written with size 0, and it also differs in equals.
   */
  public Map<String, ConnectionInfo> routes;
  public ExtendedInfo exInfo;
  public String cdsId;
  public String ownerHint;
  public String groupHint;
  public String deviceCategory;
  public String appType;
  public String family;
  /**
   * Like deviceType, this is an int that is always written, so a device that never set it reads
   * back as 0.
   */
  public int protocolVersion;

  public Device() {
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public Device(Device other) {
    this.friendlyName = other.friendlyName;
    this.uuid = other.uuid;
    this.deviceType = other.deviceType;
    // Each route value is copied through the ConnectionInfo copy constructor while keys are
    // reused, so editing a copied route leaves the original's route untouched. A null map stays
    // null.
    if (other.routes != null) {
      Map<String, ConnectionInfo> copyRoutes = new HashMap<String, ConnectionInfo>();
      for (Map.Entry<String, ConnectionInfo> entry : other.routes.entrySet()) {
        copyRoutes.put(entry.getKey(), new ConnectionInfo(entry.getValue()));
      }
      this.routes = copyRoutes;
    }
    if (other.exInfo != null) {
      this.exInfo = new ExtendedInfo(other.exInfo);
    }
    this.cdsId = other.cdsId;
    this.ownerHint = other.ownerHint;
    this.groupHint = other.groupHint;
    this.deviceCategory = other.deviceCategory;
    this.appType = other.appType;
    this.family = other.family;
    this.protocolVersion = other.protocolVersion;
  }

  public Device deepCopy() {
    return new Device(this);
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public String getUuid() {
    return this.uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public int getDeviceType() {
    return this.deviceType;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  /**
   * Returns the live map, not a copy, so changes made through it show up in this device and in
   * what write sends.
   */
  public Map<String, ConnectionInfo> getRoutes() {
    return this.routes;
  }

  /**
   * Stores the caller's map itself, so later changes the caller makes to that map show up here.
   */
  public void setRoutes(Map<String, ConnectionInfo> routes) {
    this.routes = routes;
  }

  /**
   * Treats a null map as empty, so the count is 0 both before any route is added and after
   * setRoutes(null).
   */
  public int getRoutesSize() {
    return (this.routes == null) ? 0 : this.routes.size();
  }

  /**
   * Creates a HashMap on first use, so a device with null routes gains a one-entry map. An
   * existing key is replaced, which keeps one route per key.
   */
  public void putToRoutes(String key, ConnectionInfo val) {
    if (this.routes == null) {
      this.routes = new HashMap<String, ConnectionInfo>();
    }
    this.routes.put(key, val);
  }

  public ExtendedInfo getExInfo() {
    return this.exInfo;
  }

  public void setExInfo(ExtendedInfo exInfo) {
    this.exInfo = exInfo;
  }

  public String getCdsId() {
    return this.cdsId;
  }

  public void setCdsId(String cdsId) {
    this.cdsId = cdsId;
  }

  public String getOwnerHint() {
    return this.ownerHint;
  }

  public void setOwnerHint(String ownerHint) {
    this.ownerHint = ownerHint;
  }

  public String getGroupHint() {
    return this.groupHint;
  }

  public void setGroupHint(String groupHint) {
    this.groupHint = groupHint;
  }

  public String getDeviceCategory() {
    return this.deviceCategory;
  }

  public void setDeviceCategory(String deviceCategory) {
    this.deviceCategory = deviceCategory;
  }

  public String getAppType() {
    return this.appType;
  }

  public void setAppType(String appType) {
    this.appType = appType;
  }

  public String getFamily() {
    return this.family;
  }

  public void setFamily(String family) {
    this.family = family;
  }

  public int getProtocolVersion() {
    return this.protocolVersion;
  }

  public void setProtocolVersion(int protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public boolean equals(Object that) {
    if (that instanceof Device) {
      return this.equals((Device) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(Device that) {
    if (that == null) {
      return false;
    }
    if (this.friendlyName == null ? that.friendlyName != null : !this.friendlyName.equals(that.friendlyName)) {
      return false;
    }
    if (this.uuid == null ? that.uuid != null : !this.uuid.equals(that.uuid)) {
      return false;
    }
    // The two int fields compare by value. They have no unset state, so an explicit 0 on one side
    // equals an int never assigned on the other.
    if (this.deviceType != that.deviceType) {
      return false;
    }
    // Map equality compares entries by key and by ConnectionInfo.equals, so the iteration order of
    // the two maps does not matter.
    if (this.routes == null ? that.routes != null : !this.routes.equals(that.routes)) {
      return false;
    }
    if (this.exInfo == null ? that.exInfo != null : !this.exInfo.equals(that.exInfo)) {
      return false;
    }
    if (this.cdsId == null ? that.cdsId != null : !this.cdsId.equals(that.cdsId)) {
      return false;
    }
    if (this.ownerHint == null ? that.ownerHint != null : !this.ownerHint.equals(that.ownerHint)) {
      return false;
    }
    if (this.groupHint == null ? that.groupHint != null : !this.groupHint.equals(that.groupHint)) {
      return false;
    }
    if (this.deviceCategory == null ? that.deviceCategory != null : !this.deviceCategory.equals(that.deviceCategory)) {
      return false;
    }
    if (this.appType == null ? that.appType != null : !this.appType.equals(that.appType)) {
      return false;
    }
    if (this.family == null ? that.family != null : !this.family.equals(that.family)) {
      return false;
    }
    if (this.protocolVersion != that.protocolVersion) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // Each nullable field adds a presence flag before its value, while the two int fields are
    // added directly. This mirrors equals, so equal devices hash alike.
    builder.append(friendlyName != null);
    if (friendlyName != null) {
      builder.append(friendlyName);
    }
    builder.append(uuid != null);
    if (uuid != null) {
      builder.append(uuid);
    }
    builder.append(deviceType);
    builder.append(routes != null);
    if (routes != null) {
      // The map's own hashCode sums its entries, so this hash does not depend on insertion order.
      builder.append(routes);
    }
    builder.append(exInfo != null);
    if (exInfo != null) {
      builder.append(exInfo);
    }
    builder.append(cdsId != null);
    if (cdsId != null) {
      builder.append(cdsId);
    }
    builder.append(ownerHint != null);
    if (ownerHint != null) {
      builder.append(ownerHint);
    }
    builder.append(groupHint != null);
    if (groupHint != null) {
      builder.append(groupHint);
    }
    builder.append(deviceCategory != null);
    if (deviceCategory != null) {
      builder.append(deviceCategory);
    }
    builder.append(appType != null);
    if (appType != null) {
      builder.append(appType);
    }
    builder.append(family != null);
    if (family != null) {
      builder.append(family);
    }
    builder.append(protocolVersion);
    return builder.toHashCode();
  }

  /**
   * Uses the string forms of the map and nested structs, and null fields print as null.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Device(");
    sb.append("friendlyName:").append(this.friendlyName);
    sb.append(", uuid:").append(this.uuid);
    sb.append(", deviceType:").append(this.deviceType);
    sb.append(", routes:").append(this.routes);
    sb.append(", exInfo:").append(this.exInfo);
    sb.append(", cdsId:").append(this.cdsId);
    sb.append(", ownerHint:").append(this.ownerHint);
    sb.append(", groupHint:").append(this.groupHint);
    sb.append(", deviceCategory:").append(this.deviceCategory);
    sb.append(", appType:").append(this.appType);
    sb.append(", family:").append(this.family);
    sb.append(", protocolVersion:").append(this.protocolVersion);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Fields missing from the stream keep their current values, so read into a new instance when
   * every field should reflect the message. A field whose id matches but whose type differs is
   * skipped and also keeps its value.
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
          if (field.type == TType.STRING) {
            friendlyName = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            uuid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            deviceType = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.MAP) {
            TMap map0 = iprot.readMapBegin();
            // The initial capacity is twice the announced entry count, for example 6 for 3 routes,
            // so filling the map does not trigger a resize. Each entry is a string key followed by
            // a ConnectionInfo struct.
            routes = new HashMap<String, ConnectionInfo>(2 * map0.size);
            // The loop runs exactly map0.size times, reading one key and one value per pass. A
            // size of 0 leaves an empty, non-null map.
            for (int i0 = 0; i0 < map0.size; i0++) {
              String key0 = iprot.readString();
              ConnectionInfo value0;
              value0 = new ConnectionInfo();
              value0.read(iprot);
              // A repeated key in the stream overwrites the earlier entry, so the map can end up
              // smaller than the announced size.
              routes.put(key0, value0);
            }
            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRUCT) {
            exInfo = new ExtendedInfo();
            exInfo.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            cdsId = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            ownerHint = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.STRING) {
            groupHint = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.STRING) {
            deviceCategory = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.STRING) {
            appType = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11:
          if (field.type == TType.STRING) {
            family = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12:
          if (field.type == TType.I32) {
            protocolVersion = iprot.readI32();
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
  }

  /**
   * Fields go out in ascending id order. The reader does not depend on that order, since read here
   * matches by id.
   */
  public void write(TProtocol oprot) throws TException {
    // read does not check this struct name; it relies on ids and types alone.
    oprot.writeStructBegin(new TStruct("Device"));
    if (friendlyName != null) {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
      oprot.writeString(friendlyName);
      oprot.writeFieldEnd();
    }
    if (uuid != null) {
      oprot.writeFieldBegin(UUID_FIELD_DESC);
      oprot.writeString(uuid);
      oprot.writeFieldEnd();
    }
    // Written unconditionally, unlike the nullable fields around it, because an int has no null to
    // signal absence.
    oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
    oprot.writeI32(deviceType);
    oprot.writeFieldEnd();
    if (routes != null) {
      oprot.writeFieldBegin(ROUTES_FIELD_DESC);
      // The map header records key type STRING, value type STRUCT and the current size, which read
      // uses as its loop count. Entries follow in the HashMap's iteration order.
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, routes.size()));
      for (Map.Entry<String, ConnectionInfo> entry0 : routes.entrySet()) {
        oprot.writeString(entry0.getKey());
        entry0.getValue().write(oprot);
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if (exInfo != null) {
      oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
      exInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (cdsId != null) {
      oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
      oprot.writeString(cdsId);
      oprot.writeFieldEnd();
    }
    if (ownerHint != null) {
      oprot.writeFieldBegin(OWNER_HINT_FIELD_DESC);
      oprot.writeString(ownerHint);
      oprot.writeFieldEnd();
    }
    if (groupHint != null) {
      oprot.writeFieldBegin(GROUP_HINT_FIELD_DESC);
      oprot.writeString(groupHint);
      oprot.writeFieldEnd();
    }
    if (deviceCategory != null) {
      oprot.writeFieldBegin(DEVICE_CATEGORY_FIELD_DESC);
      oprot.writeString(deviceCategory);
      oprot.writeFieldEnd();
    }
    if (appType != null) {
      oprot.writeFieldBegin(APP_TYPE_FIELD_DESC);
      oprot.writeString(appType);
      oprot.writeFieldEnd();
    }
    if (family != null) {
      oprot.writeFieldBegin(FAMILY_FIELD_DESC);
      oprot.writeString(family);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(PROTOCOL_VERSION_FIELD_DESC);
    oprot.writeI32(protocolVersion);
    oprot.writeFieldEnd();
    // STOP ends the field list, and read on the other side loops until it sees this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
