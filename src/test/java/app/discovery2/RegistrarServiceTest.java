package app.discovery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.DescriptionQuery;
import app.discovery.rpc.RegistryClient;
import app.discovery.rpc.RegistryResult;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.platform.core.PlatformCoreManager;

import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RegistrarServiceTest {

    private static List<String> sids(List<Service> services) {
        List<String> sids = new ArrayList<String>();
        for (Service service : services) {
            sids.add(service.getSid());
        }
        return sids;
    }

    @Test
    public void registeredServiceIsListedAndLookedUp() throws Exception {
        PlatformCoreManager platform = TestPlatform.start();
        ServiceClientConnector<RegistryClient, RegistryResult> connection = TestPlatform.registrar();
        try {
            RegistryClient registrar = connection.getClient();
            Service echo = new Service("test.echo", "Echo", AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1);
            registrar.registerService(echo, Arrays.asList("cache"));

            assertTrue(sids(registrar.getLocalRegisteredServices()).contains("test.echo"));
            List<Service> found = registrar.getFilteredServices(new DescriptionQuery("test.echo", WhisperLinkUtil.getLocalDevice(false)));
            assertEquals(1, found.size());
            assertEquals("Echo", found.get(0).getFriendlyName());
            assertEquals("whisperlink", registrar.getAppId("test.echo"));

            registrar.deregisterService(echo);
            assertFalse(sids(registrar.getLocalRegisteredServices()).contains("test.echo"));
        } finally {
            connection.close();
            platform.stop();
        }
    }
}
