/*
 * Holds a single public int num, which starts at zero until assigned.
 */
package passenger.dadiba.xiamen.model.event;

public class Listmodel  {
    public int  num ;
    public Listmodel(){

    }

}
