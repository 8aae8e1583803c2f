/*
 * Works like the icon-only metadata view, with a second text for distance and a divider also
 * looked up from the inflated layout. init reads icon, text and distance from the MetaDataView
 * attribute set when XML attributes exist. Icon visibility is read separately, as a raw boolean
 * named showIcon in the app namespace, so an icon set in XML still stays hidden unless showIcon is
 * true. After creation, setMetaText and setmMetaDataDistance replace the two texts, and taps on
 * the inner click area reach one listener with this whole view.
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

public class MetaDataView extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {

        void onItemClick(View view);

    }

    // reference to return from the user of this view
    private OnItemClickListener mItemClickListener;
    private ImageView mMetaDataIcon;
    private TextView mMetaDataDesc,mMetaDataDistance;
    private View mDivider;
    private LinearLayout mClickView;
    /**
     * Namespace URI that getAttributeBooleanValue needs to find showIcon among the raw XML
     * attributes, outside the styleable lookup.
     */
    private static String PACKAGE_NAME = "http://schemas.android.com/apk/res-auto"; //getting the app attribute value for showIcon

    public MetaDataView(Context context) {
        super(context);
        init(context, null);
    }

    public MetaDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MetaDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_metadata, this);
        setClickable(true);
        mMetaDataIcon = (ImageView) findViewById(R.id.ivMetaIcon);
        mMetaDataDesc = (TextView) findViewById(R.id.tvMeta);
        mMetaDataDistance = (TextView) findViewById(R.id.tvDistance);
        mDivider = findViewById(R.id.vDivider);
        mClickView = (LinearLayout) findViewById(R.id.llClick);
        mClickView.setOnClickListener(this);
        // With null attrs, as from the code-only constructor, icon visibility and all texts stay
        // at the layout's defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MetaDataView, 0, 0);
            mMetaDataIcon.setImageDrawable(a.getDrawable(R.styleable.MetaDataView_metaIcon));
            mMetaDataDesc.setText(a.getString(R.styleable.MetaDataView_metaText));
            // A missing showIcon reads as false, so the icon becomes GONE; only showIcon="true"
            // makes it VISIBLE.
            mMetaDataIcon.setVisibility(attrs.getAttributeBooleanValue(PACKAGE_NAME, "showIcon", false) ? View.VISIBLE : View.GONE);
            mMetaDataDistance.setText(a.getString(R.styleable.MetaDataView_metaDistance));
            a.recycle();
        }
    }

    public void setMetaText(String text) {
        mMetaDataDesc.setText(text);
    }

    /**
     * Replaces the distance text, which comes from metaDistance when set in XML.
     */
    public void setmMetaDataDistance(String text) {
        mMetaDataDistance.setText(text);
    }

    @Override
    public void onClick(View v) {
        // inform caller about the click
        if (mItemClickListener != null) {
            // The listener gets this view, not the inner layout that was tapped.
            mItemClickListener.onItemClick(this);
        }
    }

    /**
     * A later call replaces the earlier listener; null stops click reports.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
