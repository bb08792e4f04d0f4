package app.discovery2;

/**
 * A setting an application declares: its name and value.
 */
public class ConfigEntry {
    /**
     * Both fields are set once, and either may be null.
     */
    public final String name;
    public final String value;

    public ConfigEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
