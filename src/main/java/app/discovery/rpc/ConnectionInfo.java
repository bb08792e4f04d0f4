/*
 * Holds one route as a Thrift struct: read and write carry it between devices by field ids 1 to 6,
 * and equals, hashCode, deepCopy and redact let callers compare, copy and log routes. String
 * fields are optional and written only when set, while both ports are always written, so a port
 * the sender left out reads as 0 on a new instance.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * One route to a device over a channel: its addresses, the plain and the secure port, a uri and
 * the hardware address. Devices keep their routes keyed by channel name ("inet" and the like).
 */
public final class ConnectionInfo implements Serializable {
  /**
   * Read's switch matches on these ids and wire types; each must stay the same for the other side
   * to decode the route.
   */
  private static final TField IPV4_FIELD_DESC = new TField("ipv4", TType.STRING, (short) 1);
  private static final TField IPV6_FIELD_DESC = new TField("ipv6", TType.STRING, (short) 2);
  private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", TType.I32, (short) 3);
  private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", TType.I32, (short) 4);
  private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 5);
  private static final TField HARDWARE_ADDRESS_FIELD_DESC = new TField("hardwareAddress", TType.STRING, (short) 6);

  public String ipv4;
  public String ipv6;
  /**
   * Ports are plain ints with no set flag, so 0 stands both for a port not given and for port 0.
   */
  public int unsecurePort;
  public int securePort;
  public String uri;
  public String hardwareAddress;

  public ConnectionInfo() {
  }

  /**
   * Deep copy: nested structs, lists and maps are copied, strings are shared.
   */
  public ConnectionInfo(ConnectionInfo other) {
    // Every field is a String or an int, so copying the references gives an independent route; a
    // later setter on either copy does not touch the other.
    this.ipv4 = other.ipv4;
    this.ipv6 = other.ipv6;
    this.unsecurePort = other.unsecurePort;
    this.securePort = other.securePort;
    this.uri = other.uri;
    this.hardwareAddress = other.hardwareAddress;
  }

  public ConnectionInfo deepCopy() {
    return new ConnectionInfo(this);
  }

  /**
   * Hides the addresses, so the route can be written to a log; the ports stay.
   */
  public void redact() {
    // Only non-null addresses get a placeholder, so a missing address stays null and still prints
    // as null. The object itself is changed, so redact a deepCopy to keep the real addresses in
    // use.
    if (this.ipv4 != null) {
      this.ipv4 = "<ipv4>";
    }
    if (this.ipv6 != null) {
      this.ipv6 = "<ipv6>";
    }
    if (this.hardwareAddress != null) {
      this.hardwareAddress = "<hw>";
    }
  }

  public String getIpv4() {
    return this.ipv4;
  }

  public void setIpv4(String ipv4) {
    this.ipv4 = ipv4;
  }

  public String getIpv6() {
    return this.ipv6;
  }

  public void setIpv6(String ipv6) {
    this.ipv6 = ipv6;
  }

  public int getUnsecurePort() {
    return this.unsecurePort;
  }

  public void setUnsecurePort(int unsecurePort) {
    this.unsecurePort = unsecurePort;
  }

  public int getSecurePort() {
    return this.securePort;
  }

  public void setSecurePort(int securePort) {
    this.securePort = securePort;
  }

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getHardwareAddress() {
    return this.hardwareAddress;
  }

  public void setHardwareAddress(String hardwareAddress) {
    this.hardwareAddress = hardwareAddress;
  }

  public boolean equals(Object that) {
    // A null argument fails instanceof and gives false.
    if (that instanceof ConnectionInfo) {
      return this.equals((ConnectionInfo) that);
    }
    return false;
  }

  /**
   * Field by field; a null field equals only a null field.
   */
  public boolean equals(ConnectionInfo that) {
    if (that == null) {
      return false;
    }
    if (this.ipv4 == null ? that.ipv4 != null : !this.ipv4.equals(that.ipv4)) {
      return false;
    }
    if (this.ipv6 == null ? that.ipv6 != null : !this.ipv6.equals(that.ipv6)) {
      return false;
    }
    // Ports compare by value; together with the strings this covers the same six fields that
    // hashCode uses, so equal routes get equal hashes.
    if (this.unsecurePort != that.unsecurePort) {
      return false;
    }
    if (this.securePort != that.securePort) {
      return false;
    }
    if (this.uri == null ? that.uri != null : !this.uri.equals(that.uri)) {
      return false;
    }
    if (this.hardwareAddress == null ? that.hardwareAddress != null : !this.hardwareAddress.equals(that.hardwareAddress)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // A presence flag goes in before each string, so a null ipv4 and an empty one hash
    // differently: null adds only false, while "" adds true and then "".
    builder.append(ipv4 != null);
    if (ipv4 != null) {
      builder.append(ipv4);
    }
    builder.append(ipv6 != null);
    if (ipv6 != null) {
      builder.append(ipv6);
    }
    builder.append(unsecurePort);
    builder.append(securePort);
    builder.append(uri != null);
    if (uri != null) {
      builder.append(uri);
    }
    builder.append(hardwareAddress != null);
    if (hardwareAddress != null) {
      builder.append(hardwareAddress);
    }
    return builder.toHashCode();
  }

  /**
   * Addresses are printed as stored, and null fields print as "null"; call redact first when the
   * text goes to a log.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("ConnectionInfo(");
    sb.append("ipv4:").append(this.ipv4);
    sb.append(", ipv6:").append(this.ipv6);
    sb.append(", unsecurePort:").append(this.unsecurePort);
    sb.append(", securePort:").append(this.securePort);
    sb.append(", uri:").append(this.uri);
    sb.append(", hardwareAddress:").append(this.hardwareAddress);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Fields are read in wire order until STOP. A field left out keeps its current value, so reading
   * into a used instance can mix old and new values.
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
          // A known id with an unexpected type is skipped rather than failing, and that field
          // stays unchanged.
          if (field.type == TType.STRING) {
            ipv4 = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            ipv6 = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            unsecurePort = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            securePort = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            uri = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            hardwareAddress = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole, so a sender with extra fields still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    // The struct is written under the name Route, not the class name.
    oprot.writeStructBegin(new TStruct("Route"));
    if (ipv4 != null) {
      oprot.writeFieldBegin(IPV4_FIELD_DESC);
      oprot.writeString(ipv4);
      oprot.writeFieldEnd();
    }
    if (ipv6 != null) {
      oprot.writeFieldBegin(IPV6_FIELD_DESC);
      oprot.writeString(ipv6);
      oprot.writeFieldEnd();
    }
    // Both ports are written even when 0, since an int has no null to test.
    oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
    oprot.writeI32(unsecurePort);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
    oprot.writeI32(securePort);
    oprot.writeFieldEnd();
    if (uri != null) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(uri);
      oprot.writeFieldEnd();
    }
    if (hardwareAddress != null) {
      oprot.writeFieldBegin(HARDWARE_ADDRESS_FIELD_DESC);
      oprot.writeString(hardwareAddress);
      oprot.writeFieldEnd();
    }
    // The STOP written after the last field is what ends read's loop on the other side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
