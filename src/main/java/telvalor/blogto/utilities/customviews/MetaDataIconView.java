/*
 * Inflates a layout holding an icon and a text label into this LinearLayout and reports taps on
 * its inner click area to a single listener. Every constructor ends in init, which looks up the
 * child views and, only when XML attributes are given, fills the icon and text from the
 * MetaDataView attribute set. setMetaText can replace the label later, and the listener is handed
 * this whole view, not the inner layout that took the tap.
 */
package telvalor.blogto.utilities.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;

public class MetaDataIconView extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    // reference to return from the user of this view
    private OnItemClickListener mItemClickListener;
    private ImageView mMetaDataIcon;
    private TextView mMetaDataDesc;
    private LinearLayout mClickView;

    public MetaDataIconView(Context context) {
        super(context);
        init(context, null);
    }

    public MetaDataIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MetaDataIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The ids ivMetaIcon, tvMeta and llClick must exist in view_metadata_icons, because the
     * lookups run right after inflating it into this view.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_metadata_icons, this);
        setClickable(true);
        mMetaDataIcon = (ImageView) findViewById(R.id.ivMetaIcon);
        mMetaDataDesc = (TextView) findViewById(R.id.tvMeta);
        mClickView = (LinearLayout) findViewById(R.id.llClick);
        mClickView.setOnClickListener(this);
        // The code-only constructor passes null attrs, so icon and text keep whatever the inflated
        // layout defines.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MetaDataView, 0, 0);
            mMetaDataIcon.setImageDrawable(a.getDrawable(R.styleable.MetaDataView_metaIcon));
            mMetaDataDesc.setText(a.getString(R.styleable.MetaDataView_metaText));
            // The styled attributes are read once and released here, so nothing from XML is kept
            // for later use.
            a.recycle();
        }
    }

    public void setMetaText(String text) {
        mMetaDataDesc.setText(text);
    }

    /**
     * The caller gets this view rather than v, so one listener shared by several instances can
     * tell them apart.
     */
    @Override
    public void onClick(View v) {
        // inform caller about the click
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(this);
        }
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null stops click reports.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
