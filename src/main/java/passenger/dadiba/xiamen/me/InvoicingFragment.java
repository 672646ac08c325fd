/*
 * Lists the user's invoices for one status code. The status travels in the fragment arguments.
 * When the view is created, the adapter is bound to invoiceSearchList and a request to the
 * invoicesearch endpoint is sent with token, userNo and status. The XML reply gives a result code
 * through DefaultModel and the rows, read from adInvoiceInfoObj elements, through
 * InvoiceSearchModel. The list is shown when the code is 0 and rows exist; otherwise the
 * empty-data text is shown. Without a token the user is sent to the login screen and the host
 * activity is closed.
 */
package passenger.dadiba.xiamen.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.adapter.InvoicingAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.InvoiceSearchModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * ValidFragment is suppressed because of the two-argument constructor. When the system recreates
 * the fragment it uses the empty constructor, so only what was put in the arguments survives.
 */
@SuppressLint("ValidFragment")
public class InvoicingFragment extends Fragment {

    private InvoicingAdapter invoicingAdapter;
    private ListView listView1;
    private List<InvoiceSearchModel> invoiceSearchList = new ArrayList<InvoiceSearchModel>();
    private TextView tv_withouth_data;

    /**
     * Set only by the two-argument constructor, so it is null in a fragment the system has
     * recreated.
     */
    Context context;
    private String status;


    /** 重建时由框架调用，状态从 arguments 取回 */
    public InvoicingFragment(){
    }

    public InvoicingFragment(Context context, String status){
        this.context = context;
        this.status = status;
        Bundle arguments = new Bundle();
        arguments.putString("status", status);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoicing, null);
        // Status is read from the arguments rather than the field, so a recreated fragment still
        // knows it. The fragment must therefore be given arguments, because a null Bundle here
        // would throw.
        status = getArguments().getString("status");
        listView1 = (ListView) view.findViewById(R.id.listView1);
        tv_withouth_data = (TextView) view.findViewById(R.id.tv_withouth_data);
        // The adapter is attached before the request goes out, so the response callback always has
        // an adapter to notify.
        initData();
        invoicesearch();
        return view;
    }


    private void initData() {
        invoicingAdapter = new InvoicingAdapter(getActivity(), invoiceSearchList);
        listView1.setAdapter(invoicingAdapter);
    }


    private void invoicesearch(){
        String token = UserInfo.getInstance(getActivity()).getToken();
        if( token == null || "".equals(token) || token.length() <= 0 ){
            startActivity(new Intent(getActivity() , VerifyLoginActiity.class));
            // Finishing the host activity closes the whole invoice history screen, not just this
            // tab.
            getActivity().finish();
            return;
        }
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", token);
        map.put("userNo", UserInfo.getInstance(getActivity()).getUserNo());
        map.put("status", status);

        String url = Api.getTipInfo(Constant.invoicesearch, map);
        // No error listener is passed, so on a network failure the list and the empty-data text
        // stay as they were.
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("http", response);
                if(null != response){
                    // The list is cleared before parsing, so a repeated query replaces the rows
                    // instead of appending to them.
                    invoiceSearchList.clear();
                    DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                    List<InvoiceSearchModel> list = PullParse.getXmlList(response, InvoiceSearchModel.class, "adInvoiceInfoObj");
                    if(model.result == 0){
                        if( list != null && list.size() > 0 ){
                            listView1.setVisibility(View.VISIBLE);
                            tv_withouth_data.setVisibility(View.GONE);
                            invoiceSearchList.addAll(list);
                            invoicingAdapter.notifyDataSetChanged();
                        }else{
                            listView1.setVisibility(View.GONE);
                            tv_withouth_data.setVisibility(View.VISIBLE);
                        }
                    }else {
                        listView1.setVisibility(View.GONE);
                        tv_withouth_data.setVisibility(View.VISIBLE);
                    }
                }else{
                    listView1.setVisibility(View.GONE);
                    tv_withouth_data.setVisibility(View.VISIBLE);
                }
            }

        }, null);

    }


}
