/*
 * Encodes and decodes the argument struct of whisperlinkConsumerInit, which is a single string in
 * field 1 stored as consumerId. RegistrarProcessor reads it from the request and passes consumerId
 * to the handler. A caller sets the id through the constructor before calling write.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class WhisperlinkConsumerInitArgs
    implements Serializable
{
    /**
     * Type 11 is Thrift's string type. On the wire the field is named id even though the Java
     * field is consumerId; read matches only on id 1 and type 11.
     */
    private static final org.apache.thrift.protocol.TField ID_FIELD = new org.apache.thrift.protocol.TField(
       "id",
       (byte)11,
       (short)1
   );
    
    public String consumerId;
    
    public WhisperlinkConsumerInitArgs()
    {        
    }
    
    public WhisperlinkConsumerInitArgs( String consumerId )
    {
        this.consumerId = consumerId;
    }
    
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
            case 1: 
                // If field 1 arrives with any other type, it is skipped and consumerId stays null.
                if( field.type == 11 )
                {
                    consumerId = oprot.readString();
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
        oprot.writeStructBegin( new TStruct( "whisperlinkConsumerInit_args" ) );
        // A null id writes no field, so the reader sees only STOP and ends with consumerId null.
        // An empty string, by contrast, is written and reads back as empty.
        if( consumerId != null )
        {
            oprot.writeFieldBegin( ID_FIELD );
            oprot.writeString( consumerId );
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
