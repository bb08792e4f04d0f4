/*
 * Serves Thrift calls against a RegistryClient handler. Each request message names one of 26
 * methods, and dispatch parses that method's argument struct, invokes the matching handler method,
 * and writes a reply carrying that method's result struct. Every branch reads the whole request,
 * including readMessageEnd, before calling the handler, then writes the reply with the request's
 * sequence id and flushes the output transport. An unknown name or a malformed request gets an
 * exception reply instead of a normal result. process is the TProcessor entry point and always has
 * dispatch read the message header itself.
 */
package app.discovery.rpc;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * Holds no state besides the handler, and each call to dispatch handles exactly one request
 * message.
 */
public class RegistrarProcessor<I extends RegistryClient>
    implements TProcessor
{
    /**
     * The handler receives every decoded call. It is stored as given and used by all later
     * dispatches.
     */
    public RegistrarProcessor( RegistryClient handler )
    {
        this.handler = handler;
    }
    
    /**
     * Handles one message. A non-null message means the caller has already read the header with
     * readMessageBegin, so only the body remains on iprot; null makes this method read the header
     * first. Returns true once a reply has been written, including an unknown-method exception
     * reply, and false after a protocol-error reply. Any exception other than TProtocolException
     * propagates without a reply being written.
     */
    public boolean dispatch( TProtocol iprot, TProtocol oprot, TMessage message )
        throws TException
    {
        if( message == null )
            message = iprot.readMessageBegin();
        // The sequence id is captured before the try so that the error reply in the catch can echo
        // it. The client matches each reply to its request by this number.
        int i = message.seqid;
        try
        {
            // Method names are compared exactly, one after another. A name that differs only in
            // case matches no branch and falls through to the unknown-method reply.
            if( message.name.equals( "registerService" ) )
            {
                RegisterServiceArgs sh1 = new RegisterServiceArgs();
                sh1.read( iprot );
                // The input message is ended before the handler runs. That way the request is
                // fully consumed even if the handler call then throws.
                iprot.readMessageEnd();
                RegisterServiceResult sd1 = new RegisterServiceResult();
                // registerService returns a value, which goes into the result's success field so
                // that write emits it. The two arguments are the fields decoded by
                // RegisterServiceArgs.read.
                sd1.success = handler.registerService( sh1.description, sh1.internalTransportsSupported );
                // Message type 2 is a Thrift REPLY. The name and sequence id repeat the request's
                // so the client can pair the two.
                oprot.writeMessageBegin( new TMessage( "registerService", (byte)2, i ) );
                sd1.write( oprot );
                oprot.writeMessageEnd();
                // Flushing sends the buffered reply now. Without it, a buffered transport could
                // hold the reply while the client waits.
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "deregisterService" ) )
            {
                DeregisterServiceArgs sh2 = new DeregisterServiceArgs();
                sh2.read( iprot );
                iprot.readMessageEnd();
                // For a method with no return value, the result struct is written with no fields
                // set, so the client still receives a reply saying the call finished.
                DeregisterServiceResult sd2 = new DeregisterServiceResult();
                handler.deregisterService( sh2.description );
                oprot.writeMessageBegin( new TMessage( "deregisterService", (byte)2, i ) );
                sd2.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "registerCallback" ) )
            {
                RegisterCallbackArgs sh3 = new RegisterCallbackArgs();
                sh3.read( iprot );
                iprot.readMessageEnd();
                RegisterCallbackResult sd3 = new RegisterCallbackResult();
                // The five callback arguments are passed in the same order in which
                // RegisterCallbackArgs names them: description, access level, security, flags and
                // version.
                sd3.success = handler.registerCallback( sh3.description, sh3.accessLevel, sh3.security, sh3.flags, sh3.version );
                oprot.writeMessageBegin( new TMessage( "registerCallback", (byte)2, i ) );
                sd3.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "deregisterCallback" ) )
            {
                DeregisterCallbackArgs sh4 = new DeregisterCallbackArgs();
                sh4.read( iprot );
                iprot.readMessageEnd();
                DeregisterCallbackResult sd4 = new DeregisterCallbackResult();
                handler.deregisterCallback( sh4.callback );
                oprot.writeMessageBegin( new TMessage( "deregisterCallback", (byte)2, i ) );
                sd4.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getLocalRegisteredServices" ) )
            {
                GetLocalRegisteredServicesArgs sh5 = new GetLocalRegisteredServicesArgs();
                sh5.read( iprot );
                iprot.readMessageEnd();
                GetLocalRegisteredServicesResult sd5 = new GetLocalRegisteredServicesResult();
                // A method with no arguments still reads its argument struct. This consumes the
                // STOP marker and any fields a peer sent before the message is ended.
                sd5.success = handler.getLocalRegisteredServices();
                oprot.writeMessageBegin( new TMessage( "getLocalRegisteredServices", (byte)2, i ) );
                sd5.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "search" ) )
            {
                SearchArgs sh6 = new SearchArgs();
                sh6.read( iprot );
                iprot.readMessageEnd();
                SearchResult sd6 = new SearchResult();
                // The reply carries no data; it only confirms that handler.search returned.
                // searchAll below works the same way with one extra accountOnly argument.
                handler.search( sh6.sd, sh6.explorerIds );
                oprot.writeMessageBegin( new TMessage( "search", (byte)2, i ) );
                sd6.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "searchAll" ) )
            {
                SearchAllArgs sh7 = new SearchAllArgs();
                sh7.read( iprot );
                iprot.readMessageEnd();
                SearchAllResult sd7 = new SearchAllResult();
                handler.searchAll( sh7.sd, sh7.explorerIds, sh7.accountOnly );
                oprot.writeMessageBegin( new TMessage( "searchAll", (byte)2, i ) );
                sd7.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "cancelSearch" ) )
            {
                CancelSearchArgs sh8 = new CancelSearchArgs();
                sh8.read( iprot );
                iprot.readMessageEnd();
                CancelSearchResult sd8 = new CancelSearchResult();
                handler.cancelSearch( sh8.filter );
                oprot.writeMessageBegin( new TMessage( "cancelSearch", (byte)2, i ) );
                sd8.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "addRegistrarListener" ) )
            {
                AddRegistrarListenerArgs sh9 = new AddRegistrarListenerArgs();
                sh9.read( iprot );
                iprot.readMessageEnd();
                AddRegistrarListenerResult sd9 = new AddRegistrarListenerResult();
                // The listener decoded by AddRegistrarListenerArgs is passed on as read. It is
                // null if the request had no struct in field 1.
                handler.addRegistrarListener( sh9.listener );
                oprot.writeMessageBegin( new TMessage( "addRegistrarListener", (byte)2, i ) );
                sd9.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "removeRegistrarListener" ) )
            {
                RemoveRegistrarListenerArgs sh10 = new RemoveRegistrarListenerArgs();
                sh10.read( iprot );
                iprot.readMessageEnd();
                RemoveRegistrarListenerResult sd10 = new RemoveRegistrarListenerResult();
                handler.removeRegistrarListener( sh10.listener );
                oprot.writeMessageBegin( new TMessage( "removeRegistrarListener", (byte)2, i ) );
                sd10.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getKnownDevices" ) )
            {
                GetKnownDevicesArgs sh11 = new GetKnownDevicesArgs();
                sh11.read( iprot );
                iprot.readMessageEnd();
                GetKnownDevicesResult sd11 = new GetKnownDevicesResult();
                sd11.success = handler.getKnownDevices( sh11.filter );
                oprot.writeMessageBegin( new TMessage( "getKnownDevices", (byte)2, i ) );
                sd11.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "verifyConnectivity" ) )
            {
                VerifyConnectivityArgs sh12 = new VerifyConnectivityArgs();
                sh12.read( iprot );
                iprot.readMessageEnd();
                VerifyConnectivityResult sd12 = new VerifyConnectivityResult();
                handler.verifyConnectivity( sh12.device );
                oprot.writeMessageBegin( new TMessage( "verifyConnectivity", (byte)2, i ) );
                sd12.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getFilteredServices" ) )
            {
                GetFilteredServicesArgs sh13 = new GetFilteredServicesArgs();
                sh13.read( iprot );
                iprot.readMessageEnd();
                GetFilteredServicesResult sd13 = new GetFilteredServicesResult();
                // Some result structs name their value field something other than success:
                // services here, and devicesAndRoutes, connectionInfo and appId below. Each
                // assignment must target the field that the result's write emits.
                sd13.services = handler.getFilteredServices( sh13.filter );
                oprot.writeMessageBegin( new TMessage( "getFilteredServices", (byte)2, i ) );
                sd13.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getAllServices" ) )
            {
                GetAllServicesArgs sh14 = new GetAllServicesArgs();
                sh14.read( iprot );
                iprot.readMessageEnd();
                GetAllServicesResult sd14 = new GetAllServicesResult();
                sd14.success = handler.getAllServices();
                oprot.writeMessageBegin( new TMessage( "getAllServices", (byte)2, i ) );
                sd14.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getServicesByDevice" ) )
            {
                GetServicesByDeviceArgs sh15 = new GetServicesByDeviceArgs();
                sh15.read( iprot );
                iprot.readMessageEnd();
                GetServicesByDeviceResult sd15 = new GetServicesByDeviceResult();
                sd15.success = handler.getServicesByDevice( sh15.device );
                oprot.writeMessageBegin( new TMessage( "getServicesByDevice", (byte)2, i ) );
                sd15.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getDevice" ) )
            {
                GetDeviceArgs sh16 = new GetDeviceArgs();
                sh16.read( iprot );
                iprot.readMessageEnd();
                GetDeviceResult sd16 = new GetDeviceResult();
                sd16.success = handler.getDevice( sh16.uuid );
                oprot.writeMessageBegin( new TMessage( "getDevice", (byte)2, i ) );
                sd16.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getDevicesAndAllExplorerRoutes" ) )
            {
                GetDevicesAndAllExplorerRoutesArgs sh17 = new GetDevicesAndAllExplorerRoutesArgs();
                sh17.read( iprot );
                iprot.readMessageEnd();
                GetDevicesAndAllExplorerRoutesResult sd17 = new GetDevicesAndAllExplorerRoutesResult();
                // The returned list is stored as is and serialized by
                // GetDevicesAndAllExplorerRoutesResult.write. That method omits field 0 if the
                // handler returned null and sends a size-0 list header if the list is empty.
                sd17.devicesAndRoutes = handler.getDevicesAndAllExplorerRoutes();
                oprot.writeMessageBegin( new TMessage( "getDevicesAndAllExplorerRoutes", (byte)2, i ) );
                sd17.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getConnectionInfo" ) )
            {
                GetConnectionInfoArgs sh18 = new GetConnectionInfoArgs();
                sh18.read( iprot );
                iprot.readMessageEnd();
                GetConnectionInfoResult sd18 = new GetConnectionInfoResult();
                sd18.success = handler.getConnectionInfo( sh18.uuid );
                oprot.writeMessageBegin( new TMessage( "getConnectionInfo", (byte)2, i ) );
                sd18.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getConnectionInfo2" ) )
            {
                GetConnectionInfo2Args sh19 = new GetConnectionInfo2Args();
                sh19.read( iprot );
                iprot.readMessageEnd();
                GetConnectionInfo2Result sd19 = new GetConnectionInfo2Result();
                // Parallels getConnectionInfo above; both are keyed by the decoded uuid, but this
                // one stores the value into the result's connectionInfo field rather than success.
                sd19.connectionInfo = handler.getConnectionInfo2( sh19.uuid );
                oprot.writeMessageBegin( new TMessage( "getConnectionInfo2", (byte)2, i ) );
                sd19.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "clearDiscoveredCache" ) )
            {
                ClearDiscoveredCacheArgs sh20 = new ClearDiscoveredCacheArgs();
                sh20.read( iprot );
                iprot.readMessageEnd();
                ClearDiscoveredCacheResult sd20 = new ClearDiscoveredCacheResult();
                // clearDiscoveredCache takes no arguments and returns nothing. Its argument struct
                // is still read and an empty result written, so the request and reply framing
                // match every other call.
                handler.clearDiscoveredCache();
                oprot.writeMessageBegin( new TMessage( "clearDiscoveredCache", (byte)2, i ) );
                sd20.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getAvailableExplorers" ) )
            {
                GetAvailableExplorersArgs sh21 = new GetAvailableExplorersArgs();
                sh21.read( iprot );
                iprot.readMessageEnd();
                GetAvailableExplorersResult sd21 = new GetAvailableExplorersResult();
                sd21.success = handler.getAvailableExplorers();
                oprot.writeMessageBegin( new TMessage( "getAvailableExplorers", (byte)2, i ) );
                sd21.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "setDiscoverable" ) )
            {
                SetDiscoverableArgs sh22 = new SetDiscoverableArgs();
                sh22.read( iprot );
                iprot.readMessageEnd();
                SetDiscoverableResult sd22 = new SetDiscoverableResult();
                // Forwards three decoded fields in argument order: the discoverable flag, the
                // timeout and the explorer ids.
                handler.setDiscoverable( sh22.isDiscoverable, sh22.timeout, sh22.explorerIds );
                oprot.writeMessageBegin( new TMessage( "setDiscoverable", (byte)2, i ) );
                sd22.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "registerDataExporter" ) )
            {
                RegisterDataExporterArgs sh23 = new RegisterDataExporterArgs();
                sh23.read( iprot );
                iprot.readMessageEnd();
                RegisterDataExporterResult sd23 = new RegisterDataExporterResult();
                handler.registerDataExporter( sh23.description, sh23.exporter );
                oprot.writeMessageBegin( new TMessage( "registerDataExporter", (byte)2, i ) );
                sd23.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "deregisterDataExporter" ) )
            {
                DeregisterDataExporterArgs sh24 = new DeregisterDataExporterArgs();
                sh24.read( iprot );
                iprot.readMessageEnd();
                DeregisterDataExporterResult sd24 = new DeregisterDataExporterResult();
                handler.deregisterDataExporter( sh24.description );
                oprot.writeMessageBegin( new TMessage( "deregisterDataExporter", (byte)2, i ) );
                sd24.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "whisperlinkConsumerInit" ) )
            {
                WhisperlinkConsumerInitArgs sh25 = new WhisperlinkConsumerInitArgs();
                sh25.read( iprot );
                iprot.readMessageEnd();
                WhisperlinkConsumerInitResult sd25 = new WhisperlinkConsumerInitResult();
                // The only argument is the consumer id, the string read from field 1 of
                // WhisperlinkConsumerInitArgs. The reply body is the field-less
                // WhisperlinkConsumerInitResult.
                handler.whisperlinkConsumerInit( sh25.consumerId );
                oprot.writeMessageBegin( new TMessage( "whisperlinkConsumerInit", (byte)2, i ) );
                sd25.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            if( message.name.equals( "getAppId" ) )
            {
                GetAppIdArgs sh26 = new GetAppIdArgs();
                sh26.read( iprot );
                iprot.readMessageEnd();
                GetAppIdResult sd26 = new GetAppIdResult();
                // The handler's return value goes into the result's appId field.
                sd26.appId = handler.getAppId( sh26.sid );
                oprot.writeMessageBegin( new TMessage( "getAppId", (byte)2, i ) );
                sd26.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else
            {
                // For an unknown name, the body's layout is unknown, so it is skipped as one
                // struct (type 12). This consumes the arguments before the message is ended.
                TProtocolUtil.skip( iprot, (byte)12 );
                iprot.readMessageEnd();
                // Code 1 is Thrift's UNKNOWN_METHOD error. The reply uses message type 3,
                // EXCEPTION, and still carries the request's name and sequence id.
                TApplicationException x = new TApplicationException( 1, "Invalid method name: '" + message.name + "'" );
                oprot.writeMessageBegin( new TMessage( message.name, (byte)3, message.seqid ) );
                x.write( oprot );
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            // True here means a reply was written and flushed, whether a normal result or the
            // unknown-method exception.
            return true;
        }
        catch( TProtocolException e )
        {
            // Ends the input message, then answers with code 7, Thrift's PROTOCOL_ERROR, carrying
            // the text of the parse failure. The reply uses the captured sequence id.
            iprot.readMessageEnd();
            TApplicationException x1 = new TApplicationException( 7, e.getMessage() );
            oprot.writeMessageBegin( new TMessage( message.name, (byte)3, i ) );
            x1.write( oprot );
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // False tells the caller the request could not be parsed. The error reply has already
            // been flushed by this point.
            return false;
        }
    }
    
    @Override
    public boolean process( TProtocol iprot, TProtocol oprot )
        throws TException
    {
        // Passing null makes dispatch read the message header itself. A caller that has already
        // read the header, for example to inspect the name, can call dispatch directly with it.
        return dispatch( iprot, oprot, null );
    }
    
    /**
     * Set once in the constructor and never replaced by dispatch.
     */
    private RegistryClient handler;
}
