/*
 * Represents the argument struct of getFullDeviceInfo, which carries no fields. write emits only
 * the struct framing and a STOP marker. read consumes the struct by skipping every field until
 * STOP, so a peer that sends extra fields is still accepted.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetFullDeviceInfoArgs
    implements Serializable
{
    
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
            // With no known ids, every field lands in default and is skipped according to its wire
            // type.
            switch( field.id )
            {
            default:
                TProtocolUtil.skip( oprot, field.type );
            }
            oprot.readFieldEnd();
            
        } while( true );
    }
    
    public void write( TProtocol oprot )
        throws TException
    {
        oprot.writeStructBegin( new TStruct( "getFullDeviceInfo_args" ) );
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
