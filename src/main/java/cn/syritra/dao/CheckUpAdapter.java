/*
 * Adapter that shows a list of CheckUp items, one TextView row each, holding the item's department
 * text.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.CheckUp;

import java.util.List;

public class CheckUpAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CheckUp> checkUps;
    private final LayoutInflater mInflater;

    public CheckUpAdapter(Context context, List<CheckUp> checkUps) {
        this.mContext = context ;
        this.checkUps = checkUps;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return checkUps.size();
    }

    @Override
    public CheckUp getItem(int arg0) {
        return checkUps.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        Holder_ mHolder_ ;
        // A recycled row is reused only if it carries a Holder_ tag. Without a tag, a fresh row is
        // inflated, and the tag then saves the findViewById lookup on later binds.
        if(view == null || view.getTag() == null) {
            mHolder_ = new Holder_();
            // The row is inflated with a null parent, so the layout params from its XML root are
            // not applied here.
            view = mInflater.inflate(R.layout.check_up_list_item, null);
            mHolder_.checkUpView = (TextView) view.findViewById(R.id.check_up_tv);
            view.setTag(mHolder_);
        } else {
            mHolder_ = (Holder_)view.getTag();
        }
        // Positions index checkUps directly, so the list must not change size between getCount and
        // getView.
        mHolder_.checkUpView.setText(checkUps.get(position).getCheckUpDepart());
        return view;
    }

    private static class Holder_{
        TextView checkUpView;
    }
}
