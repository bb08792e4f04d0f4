/*
 * Encodes and decodes the reply body of getDevicesAndAllExplorerRoutes, whose single field 0 is a
 * Thrift list of DeviceServices structs. RegistrarProcessor stores the handler's return value in
 * devicesAndRoutes and calls write. A client calls read and gets a fresh ArrayList, or null if the
 * field was absent.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Result struct for getDevicesAndAllExplorerRoutes, holding the returned list of DeviceServices in
 * field 0.
 */
public final class GetDevicesAndAllExplorerRoutesResult
    implements Serializable
{
    /**
     * Type 15 marks a list. The element type (12, struct) travels separately in the list header
     * that write emits.
     */
    private static final org.apache.thrift.protocol.TField SUCCESS_FIELD = new org.apache.thrift.protocol.TField(
       "success",
       (byte)15,
       (short)0
   );
    
    /**
     * Null and empty differ on the wire. Null omits field 0 entirely, while an empty list writes
     * field 0 with a list header of size 0 and reads back as an empty, non-null list.
     */
    public List<DeviceServices> devicesAndRoutes;
    
    public void read( TProtocol oprot )
        throws TException
    {
        oprot.readStructBegin();
        
        do
        {
            TField field = oprot.readFieldBegin();
            // a STOP field ends the struct
            if( field.type == 0 )
            {
                oprot.readStructEnd();
                return;
            }
            switch( field.id )
            {
            case 0: 
                if( field.type == 15 )
                {
                    org.apache.thrift.protocol.TList list = oprot.readListBegin();
                    // Pre-sizes the list to the announced count. For a header of size 3, the loop
                    // runs for i = 0, 1 and 2, each time building a new DeviceServices and reading
                    // its struct from the stream in order.
                    devicesAndRoutes = new ArrayList( list.size );
                    for( int i = 0; i < list.size; i++ )
                    {
                        DeviceServices val = new DeviceServices();
                        val.read( oprot );
                        devicesAndRoutes.add( val );
                    }

                    // readListEnd must follow the last element so that the protocol is positioned
                    // at the next field header.
                    oprot.readListEnd();
                } else
                {
                    TProtocolUtil.skip( oprot, field.type );
                }
                break;

            default:
                TProtocolUtil.skip( oprot, field.type );
            }
            oprot.readFieldEnd();
            
        } while( true );
    }
    
    public void write( TProtocol oprot )
        throws TException
    {
        oprot.writeStructBegin( new TStruct( "getDevicesAndAllExplorerRoutes_result" ) );

        if( devicesAndRoutes != null )
        {
            oprot.writeFieldBegin( SUCCESS_FIELD );
            // The header announces element type 12 and the list's current size. The list must not
            // change while the iterator writes the elements, or the count would not match the
            // structs that follow.
            oprot.writeListBegin( new org.apache.thrift.protocol.TList( (byte)12, devicesAndRoutes.size() ) );
            Iterator iterator = devicesAndRoutes.iterator();
            while( iterator.hasNext() ) 
            {
                DeviceServices device = (DeviceServices)iterator.next();
                device.write( oprot );
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
