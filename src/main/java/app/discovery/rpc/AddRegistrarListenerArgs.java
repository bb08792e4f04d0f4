/*
 * Serializes and parses the Thrift argument struct for the addRegistrarListener call, which
 * carries one RegistrarListener as struct field 1. RegistrarProcessor creates an empty instance,
 * calls read on the incoming protocol, and hands listener to the handler. A caller building a
 * request uses the one-argument constructor and then write.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class AddRegistrarListenerArgs
    implements Serializable
{
	/**
	 * This header goes out before the listener. Type 12 marks a nested struct and id 1 is the id
	 * read matches on, so both must stay in step with the case in read.
	 */
	private static final TField LISTENER_FIELD = new TField(
       "listener",
       (byte)12,
       (short)1
   );
    
    public RegistrarListener listener;
    
    public AddRegistrarListenerArgs()
    {
        
    }
    
    public AddRegistrarListenerArgs( RegistrarListener listener )
    {
        this.listener = listener;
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
                // If field 1 arrives with a wire type other than struct, it is skipped rather than
                // parsed, and listener stays null instead of the call failing.
                if( field.type == 12 )
                {
                    listener = new RegistrarListener();
                    listener.read( oprot );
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
        oprot.writeStructBegin( new TStruct( "addRegistrarListener_args" ) );
        // A null listener is left out entirely, so the output is just STOP and a reader of it also
        // ends with listener null.
        if( listener != null )
        {
            oprot.writeFieldBegin( LISTENER_FIELD );
            listener.write( oprot );
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
