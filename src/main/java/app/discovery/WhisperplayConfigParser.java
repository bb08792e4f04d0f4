/*
 * Reads an application's whisperplay XML resource and turns each declared service into a
 * ServiceConfig, which it collects in services. parse records the package name. parseDocument then
 * checks for the whisperplay root, walks its children, hands each service element to parseService
 * and skips every other child element with skipElement. parseService fills a fresh DeclaredService
 * from the child tags and passes it to the builder. The sids it finds are gathered into one string
 * and logged once per document, except for packages matched by skipPackages. Tag values that
 * cannot be parsed are logged and left out.
 */
package app.discovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.amazon.whisperlink.platform.DeclaredService;
import com.amazon.whisperlink.platform.ServiceConfigBuilder;
import com.amazon.whisperlink.util.StringUtil;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.ServiceFlag;
import app.discovery2.ConfigEntry;
import app.discovery2.ServiceConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses whisperplay XML resources specified by applications.
 */
public class WhisperplayConfigParser {
    private final Context context;
    private final ServiceConfigBuilder builder;
    private String packageName;
    /**
     * Filled in document order by parseDocument. It accumulates across parse calls on the same
     * instance, because nothing here clears it.
     */
    public List<ServiceConfig> services = new LinkedList<>();
    public List<ConfigEntry> entries = new LinkedList<>();

    /**
     * Reset to the empty string at the start of each document, then extended with the sid text and
     * ", " for each accepted service.
     */
    private String foundServices;

    /**
     * These are matched by case-insensitive substring. They only silence the found-services log
     * line; services from these packages are still parsed and kept.
     */
    private final List<String> skipPackages = Arrays.asList(new String[]{"netflix", "hulu", "youtube", "facebook"});

    public WhisperplayConfigParser(final Context context, final ServiceConfigBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * Returns true if any entry occurs in str, ignoring case; for example "com.Hulu.app" matches
     * "hulu". str must be non-null, because toLowerCase is called on it.
     */
    private static boolean containsAny(List<String> subStrings, String str) {
        for (String s : subStrings) {
            if (str.toLowerCase().contains(s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private ServiceConfig parseService(XmlResourceParser parser) throws XmlPullParserException, IOException {
      // fresh description for this service:
        DeclaredService t = new DeclaredService();
        t.i = context;
        t.j = packageName;

        // Each child element is read with nextText, which leaves the parser on that child's end
        // tag, so the next next() lands on the following child's start tag. The loop ends at the
        // first event that is not a start tag, normally the closing service tag.
        while (parser.next() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if (tagName.equals("sid")) {
                t.a = parser.nextText();
            } else if (tagName.equals("accessLevel")) {
                final AccessLevel accessLevel = AccessLevel.fromString(parser.nextText());
                if (accessLevel != null) {
                    t.b.add(accessLevel);
                } else {
                    com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Access Level Not Parsed");
                }
            } else if (tagName.equals("accessLevels")) {
                // For this list tag, every nested element's text is read as one access level until
                // the list's end tag stops the loop. The nested element names are not checked.
                while (parser.next() == XmlPullParser.START_TAG) {
                    final AccessLevel accessLevel = AccessLevel.fromString(parser.nextText());
                    if (accessLevel != null) {
                        t.b.add(accessLevel);
                    } else {
                        com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Access Level Not Parsed");
                    }
                }
            } else if (tagName.equals("security")) {
                final Security security = Security.fromString(parser.nextText());
                if (security != null) {
                    t.c.add(security);
                } else {
                    com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
                }
            } else if (tagName.equals("securities")) {
                while (parser.next() == XmlPullParser.START_TAG) {
                    final Security security = Security.fromString(parser.nextText());
                    if (security != null) {
                        t.c.add(security);
                    } else {
                        com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (tagName.equals("startAction")) {
                t.g = parser.nextText();
            } else if (tagName.equals("startService")) {
                t.h = parser.nextText();
            } else if (tagName.equals("flags")) {
                // Same list pattern as accessLevels, but each nested text is parsed as a service
                // flag.
                while (parser.next() == XmlPullParser.START_TAG) {
                    ServiceFlag flag = ServiceFlag.fromString(parser.nextText());
                    if (flag != null) {
                        t.d.add(flag);
                    } else {
                        com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (tagName.equals("version")) {
                tagName = parser.nextText();
                try {
                    // Short.valueOf accepts -32768 to 32767. "3" stores 3, while "70000" or "v3"
                    // throws, is logged, and leaves e unchanged.
                    t.e = Short.valueOf(tagName);
                } catch (NumberFormatException e) {
                    com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Version Level Not Parsed:" + tagName);
                }
            } else if (tagName.equals("appData")) {
                t.f = parser.nextText();
            } else {
                // Unknown tags are logged and ignored:
                com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Imparseable Tag " + tagName);
            }
        }
        // A service is accepted only if its sid text is non-empty. Otherwise null is returned, and
        // parseDocument adds that null to services as it is.
        if (StringUtil.isEmpty(t.a)) {
            com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, Service ID must be specified");
            return null;
        } else {
            // For sids "x" then "y", the string becomes "x, y, ".
            foundServices += t.a + ", ";
        }

        return builder.build(t);
    }

    private void parseDocument(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // Scan to root
        parser.next();

        foundServices = "";
        // The first next() discarded the opening event. The second must be the start tag of the
        // root element named whisperplay, or nothing is parsed.
        if (parser.next() != XmlPullParser.START_TAG || !parser.getName().equals("whisperplay")) {
            com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, aborting");
            return;
        }

        // Parse document
        while (parser.next() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if (tagName.equals("services")) {
                // Only consecutive service elements are read. The loop stops at the first other
                // event, such as the end tag of services or an element with a different name.
                while (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("service")) {
                    services.add(parseService(parser));
                }
            } else {
                // This leaves the parser on the skipped element's end tag, so the outer next()
                // moves on to the next sibling.
                skipElement(parser);
            }
        }

        // packageName must be non-null here, because containsAny lowercases it.
        if (!containsAny(skipPackages, packageName)) {
            com.amazon.whisperlink.util.DeviceLog.info("WhisperlinkConfig", "Found services: " + foundServices + " for package: " + packageName);
        }

        // This check only logs; services already collected are kept.
        if (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("whisperplay")) {
            com.amazon.whisperlink.util.DeviceLog.error("WhisperlinkConfig", "Invalid Whisperplay XML, aborting");
        }

        // Reached only when the root check passed and nothing threw.
        parser.close();
    }

    /**
     * Precondition: the parser must sit on a start tag, or IllegalStateException is thrown. depth
     * counts nesting: for <a><b/></a> it goes 1, then 2 at b's start, 1 at b's end and 0 at a's
     * end, leaving the parser on a's end tag.
     */
    private void skipElement(XmlResourceParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlResourceParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public void parse(XmlResourceParser parser, String packageName) throws Resources.NotFoundException,
            PackageManager.NameNotFoundException, XmlPullParserException, IOException {
        // Must be set before parseDocument runs, because parseService copies it into each
        // description and the log filter reads it.
        this.packageName = packageName;
        parseDocument(parser);
    }
}
