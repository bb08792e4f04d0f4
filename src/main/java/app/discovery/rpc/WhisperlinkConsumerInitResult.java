/*
 * Represents the reply body of whisperlinkConsumerInit, which carries no return value. write sends
 * only the struct framing and STOP, and read skips every field until STOP. The processor writes it
 * after the handler returns, so the caller still gets a reply confirming the call finished.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class WhisperlinkConsumerInitResult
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
            // No id is known here, so each field is skipped according to its wire type. A peer can
            // therefore add fields without breaking this reader.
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
        oprot.writeStructBegin( new TStruct( "whisperlinkConsumerInit_result" ) );
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
