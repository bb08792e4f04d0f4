/*
 * Robolectric tests of WhisperplayConfigParser. The parse helper wraps a service's inner XML in a
 * whisperplay/services/service document and feeds it through Robolectric's XmlResourceParserImpl
 * to a parser built with the app and ServiceLauncher::new. It returns the parser so the tests can
 * inspect its services list. Each test then connects a parsed ServiceConfig and checks the shadow
 * application's record of started services or activities.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery2.ServiceConfig;

import java.io.StringReader;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.XmlResourceParserImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class WhisperplayConfigParserTest {

    private static WhisperplayConfigParser parse(String service, String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String whisperplay = "<whisperplay><services><service>" + service + "</service></services></whisperplay>";
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(whisperplay)));
        WhisperplayConfigParser parser = new WhisperplayConfigParser(app, ServiceLauncher::new);
        // The resource belongs to the test app's package, while packageName is passed separately,
        // so a test can declare a service for another package.
        parser.parse(new XmlResourceParserImpl(document, Paths.get("whisperplay.xml"), app.getPackageName(), app.getPackageName(), null),
                packageName);
        return parser;
    }

    @Test
    public void declaredServiceIsReadAndItsServiceStartedOnDemand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WhisperplayConfigParser parser = parse("<sid>test.player</sid><accessLevel>ALL</accessLevel><version>3</version>"
                + "<startService>test.PlayerService</startService>", app.getPackageName());

        assertEquals(1, parser.services.size());
        ServiceConfig declared = parser.services.get(0);
        // The expected description has sid test.player, no friendly name, ALL access, no security,
        // a zero fifth field and version 3 taken from the version element.
        assertEquals(new Service("test.player", null, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 3),
                declared.getDescription());
        // A connection to the service starts it the way it is declared.
        declared.connect();
        // connect started a service whose class name is the one given in startService.
        assertEquals("test.PlayerService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceWithoutStartOfAPackageWithoutLauncherStartsNothing() throws Exception {
        // The declaration has no startService, and its package is not the app's, so connect has
        // nothing to start and no activity is recorded.
        WhisperplayConfigParser parser = parse("<sid>test.plain</sid>", "test.nolauncher");

        parser.services.get(0).connect();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
