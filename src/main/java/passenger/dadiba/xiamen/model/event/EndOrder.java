/*
 * Empty type with no members, so an instance carries nothing but its class.
 */
package passenger.dadiba.xiamen.model.event;

public class EndOrder {
}
