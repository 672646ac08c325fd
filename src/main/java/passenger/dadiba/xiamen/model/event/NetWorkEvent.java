/*
 * Hands out one shared instance, created lazily on the first getInstance call and returned
 * unchanged afterwards.
 */
package passenger.dadiba.xiamen.model.event;

public class NetWorkEvent {

    public NetWorkEvent() {

    }

    private static NetWorkEvent singleton;



    /* 单例*/
    public static NetWorkEvent getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed it from each building one.
        if (singleton == null) {
            synchronized (NetWorkEvent.class) {
                if (singleton == null) {
                    singleton = new NetWorkEvent();
                }
            }
        }
        return singleton;
    }



}
