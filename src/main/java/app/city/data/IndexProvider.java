/*
 * Supplies one String item through a single no-argument method.
 */
package app.city.data;

public interface IndexProvider {
    String getItemForIndex();
}
