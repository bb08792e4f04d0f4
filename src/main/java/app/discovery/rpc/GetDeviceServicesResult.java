/*
 * Encodes and decodes the reply body of getDeviceServices: one optional DeviceServices struct in
 * field 0, the id Thrift uses for a method's return value. read fills result from the stream and
 * leaves nested parsing to DeviceServices.read. write emits the value back in the same shape.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Result struct for getDeviceServices; field 0 holds the returned DeviceServices when the call
 * produced one.
 */
public final class GetDeviceServicesResult
    implements Serializable
{
   
    private static final org.apache.thrift.protocol.TField SUCCESS_FIELD = new org.apache.thrift.protocol.TField(
       "success",
       (byte)12,
       (short)0
   );
    /**
     * Stays null until read finds field 0 with struct type, or until a caller sets it before
     * write. If the field is absent from the stream, it stays null.
     */
    public DeviceServices result;
    
    public void read( TProtocol oprot )
        throws TException
    {
        oprot.readStructBegin();
        
        // Reads field by field until the STOP marker. Any id other than 0, or a field 0 of the
        // wrong type, is skipped with TProtocolUtil.skip, so extra fields sent by a peer do not
        // break decoding.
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
                if( field.type == 12 )
                {
                    result = new DeviceServices();
                    result.read( oprot );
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
        oprot.writeStructBegin( new TStruct( "getDeviceServices_result" ) );
        // A null result writes no field at all, so the struct is just STOP and decodes back to
        // null.
        if( result != null )
        {
            oprot.writeFieldBegin( SUCCESS_FIELD );
            result.write( oprot );
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
