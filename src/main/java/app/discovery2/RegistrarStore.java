/*
 * Keeps a two-way link between data exporters and the provider names they serve: each provider
 * points to one exporter, and each exporter to the provider list it was given. The single instance
 * is created on the first getInstance call. associate replaces an exporter's earlier providers,
 * and removeExporter undoes a link without touching providers since claimed by another exporter.
 */
package app.discovery2;

import app.discovery.rpc.Service;

import com.amazon.whisperlink.util.DeviceLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrarStore {
    private static RegistrarStore instance;
    /**
     * Reverse of providersByExporter; a provider later associated with another exporter is
     * overwritten to point there.
     */
    private Map<String, Service> exportersByProvider = new HashMap<String, Service>();
    private Map<Service, List<String>> providersByExporter = new HashMap<Service, List<String>>();

    public static RegistrarStore getInstance() {
        if (instance == null) {
            instance = new RegistrarStore();
        }
        return instance;
    }

    public void associate(Service dataExporter, List<String> dataProviders) {
        DeviceLog.info("RegistrarStore", "Associate data exporter :" + dataExporter);

        // Both arguments must be non-null. The exporter's earlier providers are dropped, the
        // provider list is kept as given, and each provider is pointed at this exporter.
        if ((dataProviders != null) && (dataExporter != null)) {
            removeExporter(dataExporter);
            providersByExporter.put(dataExporter, dataProviders);
            for (String provider : dataProviders) {
                DeviceLog.info("RegistrarStore", "Adding data provider :" + provider);
                exportersByProvider.put(provider, dataExporter);
            }
        } else {
            throw new IllegalArgumentException(
                    "Data Provider or Data Exporter cannot be null");
        }
    }

    /**
     * Returns null for a provider never associated or already removed.
     */
    public Service getExporterFor(String dataProvider) {
        DeviceLog.info("RegistrarStore", "getDataExporterFor :" + dataProvider + ": exporter :" + exportersByProvider.get(dataProvider));
        return exportersByProvider.get(dataProvider);
    }

    /**
     * Removes each provider still mapped to the exporter, then the exporter itself; an unknown
     * exporter changes nothing.
     */
    public void removeExporter(Service dataExporter) {
        DeviceLog.info("RegistrarStore", "removeDataExporter :" + dataExporter);
        // Example: associate(A, [p]) then associate(B, [p]) leaves p mapped to B;
        // removeExporter(A) then drops only A's list, and p still resolves to B.
        List<String> providers = providersByExporter.get(dataExporter);
        if (providers != null) {
            for (String provider : providers) {
                if (dataExporter.equals(exportersByProvider.get(provider))) {
                    exportersByProvider.remove(provider);
                }
            }
        }
        providersByExporter.remove(dataExporter);
    }
}
