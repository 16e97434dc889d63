/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package app.ui.dialog2.model.choice;

public interface ChoiceTag {
}
