package telvalor.blogto.utilities.indexablelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows are built by AdapterViewHolders: the subclass picks the holder for
 * a row, and the holder gives the layout, finds its views and binds the row's data.
 */
public abstract class ViewTypeAdapter extends BaseAdapter {

    protected Context mContext;

    private List<?> mDataList = new ArrayList<>();

    public ViewTypeAdapter(Context context) {
        mContext = context;
    }

    /**
     * The holder for a new row showing rowData.
     */
    protected abstract AdapterViewHolder getNewViewHolder(Object rowData);

    /**
     * Keeps the given list as the rows; call notifyDataSetChanged afterwards.
     */
    public void setDataList(List<?> list) {
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object rowData = getItem(position);
        AdapterViewHolder holder;
        if (convertView == null) {
            holder = getNewViewHolder(rowData);
            convertView = LayoutInflater.from(mContext)
                    .inflate(holder.getLayoutResource(rowData), parent, false);
            holder.onFindViews(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdapterViewHolder) convertView.getTag();
        }
        holder.onSetData(mContext, rowData, position);
        return convertView;
    }
}
