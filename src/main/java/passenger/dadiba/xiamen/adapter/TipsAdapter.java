/*
 * Supplies the evaluation-tag grid's labels and selected state to ChooseAdapter. Each TipModel's
 * tip string is its text and its choose flag is its chosen state.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;

import java.util.List;

import passenger.dadiba.xiamen.model.TipModel;

/**
 * 评价标签格子
 */
public class TipsAdapter extends ChooseAdapter<TipModel> {

    public TipsAdapter(Context context, List<TipModel> list) {
        super(context, list);
    }

    @Override
    String text(TipModel item) {
        return item.tip;
    }

    @Override
    boolean chosen(TipModel item) {
        return item.choose;
    }
}
