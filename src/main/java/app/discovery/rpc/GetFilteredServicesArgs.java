/*
 * Encodes and decodes the argument struct of getFilteredServices, which is a single
 * DescriptionQuery in field 1. The processor reads it from the request and passes filter to the
 * handler. A caller sets filter through the constructor and then calls write.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetFilteredServicesArgs
    implements Serializable
{
    
    /**
     * Stays null when the request has no field 1, or when its field 1 is not a struct; the handler
     * then receives null.
     */
    public DescriptionQuery filter;
    
    /**
     * Id 1 and struct type 12 here must match the case that read tests.
     */
    private static final TField FILTER_FIELD = new TField(
       "filter",
       (byte)12,
       (short)1
   );
    
    public GetFilteredServicesArgs()
    {
    }
    
    public GetFilteredServicesArgs( DescriptionQuery filter )
    {
        this.filter = filter;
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
            // Dispatches on field id rather than position, so fields may arrive in any order and
            // unknown ids are skipped.
            switch( field.id )
            {
            case 1:
                if( field.type == 12 )
                {
                    filter = new DescriptionQuery();
                    filter.read( oprot );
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
        TStruct struct = new TStruct( "getFilteredServices_args" );
        oprot.writeStructBegin( struct );
        // Leaving the field out when filter is null yields an empty struct, which decodes back to
        // a null filter.
        if( filter != null )
        {
            oprot.writeFieldBegin( FILTER_FIELD );
            filter.write( oprot );
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
