/*
 * Declares hooks to choose a layout per data item, look up child views and bind an item at an
 * index; findView delegates lookups to ViewUtils.
 */
package telvalor.blogto.utilities.indexablelist;

import android.content.Context;
import android.view.View;

import telvalor.blogto.utilities.ViewUtils;

public abstract class AdapterViewHolder<T> {

    public abstract void onFindViews(Context context, View view);

    public abstract void onSetData(Context context, T data, int index);

    public abstract int getLayoutResource(T data);

    protected <T extends View> T findView(View parent, int id) {
        return ViewUtils.findView(parent, id);
    }
}
