/*
 * Empty marker type with only a no-argument constructor and no state.
 */
package passenger.dadiba.xiamen.model.event;

public class AddTips {
    public AddTips(){

    }
}
