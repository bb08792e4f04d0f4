/*
 * Supplies an array of explorers to the code that asks for them.
 */
package app.discovery2;

public interface ExplorerProvider {
    Explorer[] getExplorers();
}
