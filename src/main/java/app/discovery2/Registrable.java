/*
 * Something that can connect and report an id and a label.
 */
package app.discovery2;

public interface Registrable {
    void connect();

    String getId();

    String getLabel();
}
