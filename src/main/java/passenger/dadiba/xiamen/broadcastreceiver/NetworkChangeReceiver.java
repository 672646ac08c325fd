/*
 * On every connectivity broadcast it shows a no-network toast when the connection looks absent. It
 * then calls each listener held in a static list and posts the single NetWorkEvent instance on the
 * default EventBus.
 */
package passenger.dadiba.xiamen.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.event.NetWorkEvent;
import passenger.dadiba.xiamen.utils.NetWorkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so one list is shared by every receiver instance and lasts for the whole process. A
     * listener stays referenced until unregister is called for it.
     */
    private static ArrayList<onNetworkChangeListener>  registers = new ArrayList<onNetworkChangeListener>();
    @Override
    public void onReceive(Context context, Intent intent) {
        // The APN check and the connected check are independent, so when both report no network
        // the same toast is shown twice.
        if( "-1".equals( "" + NetWorkUtil.getAPNType(context) ) ){
            Toast.makeText(context, context.getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
        }
        if( !NetWorkUtil.isNetworkConnected(context) ){
            Toast.makeText(context, context.getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
        }

        // Listeners must not register or unregister from inside onNetworkChange, since this loop
        // is iterating over the same list.
        for (onNetworkChangeListener listener : registers) {
            listener.onNetworkChange();
        }
        // 订单页面据此重新查询
        EventBus.getDefault().post(NetWorkEvent.getInstance());
    }

    public static void register(onNetworkChangeListener listener){
        if (registers.contains(listener))
            return;
        registers.add(listener);
    }

    public static void unregister(onNetworkChangeListener listener){
        if (registers.contains(listener))
            registers.remove(listener);
    }

    public interface onNetworkChangeListener{

        public void onNetworkChange();
    }
}
