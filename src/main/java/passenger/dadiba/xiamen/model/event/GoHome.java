/*
 * Empty serializable type with a no-argument constructor and no fields.
 */
package passenger.dadiba.xiamen.model.event;

import java.io.Serializable;

public class GoHome implements Serializable {
    public GoHome(){

    }
}
