package platform.init;

import android.content.Context;

import com.amazon.whisperlink.platform.l_2;
import com.amazon.whisperlink.platform.q;
import com.amazon.whisperlink.platform.r;
import com.amazon.whisperlink.platform.s;
import com.amazon.whisperlink.transport.g_2;
import com.amazon.whisperlink.transport.h_2;
import com.amazon.whisperlink.transport.i_2;
import com.amazon.whisperlink.util.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformInitializerBase {
    /**
     * Static, so every instance shares one registry, and plugins activated through any instance
     * are visible to all.
     */
    protected static q pluginRegistry = new q();
    /**
     * Keyed by service class. Registrars fill it in registerServices.
     */
    protected Map<Class<? extends l_2>, l_2> services = new HashMap();
    private s remoteSettings = new RemoteSettingsMonitor();

    private <F extends l_2> boolean hasService(Class<F> serviceClass) {
        return this.services.containsKey(serviceClass);
    }

    public <F extends l_2> F getService(Class<F> serviceClass) {
        return (F) this.services.get(serviceClass);
    }

    public <F extends l_2> boolean containsService(Class<F> serviceClass) {
        return hasService(serviceClass);
    }

    public s getRemoteSettings() {
        return this.remoteSettings;
    }

    public q getPluginRegistry() {
        return pluginRegistry;
    }

    protected void activatePlugins(Context context) {
        PluginResolver.activate(context, pluginRegistry);
    }

    protected void addTransport(Map<String, h_2> channelTransports, h_2 channelTransport) {
        try {
            // The key comes from t(). A later transport with the same key replaces the earlier
            // one. If anything here throws, the transport is logged and left out of the map.
            channelTransports.put(channelTransport.t(), channelTransport);
        } catch (Exception ex) {
            e_2.k("PlatformInitializerAndroidBase", "Failed to load external transport: " + channelTransport + "message=" + ex.getMessage());
        }
    }

    protected void addInboundTransport(Map<String, i_2> inboundTransports, i_2 inboundTransport) {
        // Unlike addTransport, exceptions are not caught here and reach the caller.
        inboundTransports.put(inboundTransport.t(), inboundTransport);
    }

    protected void loadTransports(Map<String, h_2> channelTransports) {
        // A null group list or a null channel array is skipped. Only h_2 specs are kept.
        // loadInboundTransports scans the same groups for i_2, so a spec that is both lands in
        // both maps.
        List<com.amazon.whisperlink.transport.b> transportGroups = pluginRegistry.b(com.amazon.whisperlink.transport.b.class);
        if (transportGroups != null) {
            for (com.amazon.whisperlink.transport.b transport : transportGroups) {
                g_2[] channels = transport.a();
                if (channels != null) {
                    for (g_2 transSpec : channels) {
                        if (transSpec instanceof h_2) {
                            addTransport(channelTransports, (h_2) transSpec);
                        }
                    }
                }
            }
        }
    }

    protected void loadInboundTransports(Map<String, i_2> inboundTransports) {
        List<com.amazon.whisperlink.transport.b> transportGroups = pluginRegistry.b(com.amazon.whisperlink.transport.b.class);
        if (transportGroups != null) {
            for (com.amazon.whisperlink.transport.b transport : transportGroups) {
                g_2[] channels = transport.a();
                if (channels != null) {
                    for (g_2 transSpec : channels) {
                        if (transSpec instanceof i_2) {
                            addInboundTransport(inboundTransports, (i_2) transSpec);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each registrar receives the live services map, in registry order. Only registrars already in
     * the registry run.
     */
    protected void registerServices() {
        List<r> registrars = pluginRegistry.b(r.class);
        if (registrars != null) {
            for (r reg : registrars) {
                reg.a(this.services);
            }
        }
    }

    static class PluginResolver {
        /**
         * These are loaded by reflection in this order. A class that is absent is logged and
         * skipped.
         */
        private static final List<String> pluginClassNames = Arrays.asList("com.amazon.whisperlink.plugin.config.CloudTransportConfig", "com.amazon.whisperlink.plugin.config.SecurityConfig", "com.amazon.whisperlink.plugin.config.CloudExplorerConfig", "com.amazon.whisperlink.plugin.config.CoreExtendedWpConfig", "com.amazon.whisperlink.plugin.config.CoreSecurityConfig");

        PluginResolver() {
        }

        static void activate(Context context, q pluginRegistry) {
            e_2.b("PluginResolver", "ENTER Activate Plugins");
            // Plugins always get the application context, not the caller's context.
            loadPlugins(context.getApplicationContext(), pluginClassNames, pluginRegistry);
            e_2.b("PluginResolver", "EXIT Activate Plugins");
        }

        // Each plugin failure is logged and the next plugin is tried.
        private static void loadPlugins(Context context, List<String> pluginNames, q pluginRegistry) {
            for (String currentPlugin : pluginNames) {
                try {
                    e_2.b("PluginResolver", "Loading class:" + currentPlugin);
                    Class<?> pluginClazz = Class.forName(currentPlugin);
                    // Needs an accessible no-argument constructor. Failures fall into the two
                    // catch branches below.
                    Object plugin = pluginClazz.newInstance();
                    if (!(plugin instanceof com.amazon.whisperlink.platform.y.a)) {
                        e_2.d("PluginResolver", "Not a Plug In:" + currentPlugin);
                        // The generic catch below takes this, so a non-plugin class is logged and
                        // skipped rather than aborting the loop.
                        throw new RuntimeException("Not a Plugin:" + currentPlugin);
                    }
                    com.amazon.whisperlink.platform.y.a plugIn = (com.amazon.whisperlink.platform.y.a) plugin;
                    pluginRegistry.a(plugIn.a(context));
                    e_2.b("PluginResolver", currentPlugin + " Loaded and configured");
                } catch (ClassNotFoundException e) {
                    e_2.f("PluginResolver", "Plugin ClassNotFoundException; ignore; class=" + currentPlugin);
                } catch (InstantiationException e2) {
                    e_2.e("PluginResolver", "Cannot create plugin.", e2);
                } catch (IllegalAccessException e3) {
                    e_2.e("PluginResolver", "Exception loading plugin.", e3);
                } catch (Exception ex) {
                    e_2.e("PluginResolver", "Exception configuring plugin.", ex);
                }
            }
        }
    }
}
