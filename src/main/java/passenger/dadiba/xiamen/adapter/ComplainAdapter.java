/*
 * Complaint reason grid: each cell shows the model's message and is styled as chosen when its
 * choose flag is set.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;

import java.util.List;

import passenger.dadiba.xiamen.model.ComplainModel;

/**
 * 投诉原因格子
 */
public class ComplainAdapter extends ChooseAdapter<ComplainModel> {

    public ComplainAdapter(Context context, List<ComplainModel> list) {
        super(context, list);
    }

    @Override
    String text(ComplainModel item) {
        return item.message;
    }

    @Override
    boolean chosen(ComplainModel item) {
        return item.choose;
    }
}
