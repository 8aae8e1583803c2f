package telvalor.blogto.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import telvalor.blogto.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class exposes a number of static methods used to make
 * consistent view sizes, formatting and imports in the app
 */

public class ViewUtils {
    /**
     * Matches a whole img tag that has a src value in single or double quotes. Group 1 holds the
     * src value.
     */
    private static final String IMG_TAG_REG_MATCHER = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

    /**
     * Image height is width times this ratio. For example, 1080 px wide gives (int)799.2 = 799 px.
     */
    private static double PIC_RATIO_VALUE = 0.74;

    private ViewUtils() {}

    /**
     * Wrapper for findViewById.
     *
     * @param from find a view from this root view
     * @param id   the R.id.xxx of the view to find
     * @param <T>  the type of the view we want to return
     * @return if {@code from} is {@code null}, then null; otherwise, the
     * view returned from v.findViewById(id).
     * @see {@link android.view.View#findViewById(int)}
     */
    public static <T extends View> T findView(View from, int id) {
        if (from == null) {
            return null;
        }
        // Unchecked cast: if T does not match the found view, a ClassCastException is thrown where
        // the result is assigned.
        return (T)from.findViewById(id);
    }

    /**
     * Wrapper for loading images
     */
    public static void loadImage(Context context, String url, ImageView target) {
        Glide
            .with(context)
            .load(url)
            .crossFade(250)
            .into(target);
    }

    /**
     * Gets the device screen size and returns the image size
     *
     * @return pair with the Width x Height of the images
     */
    public static Pair<Integer,Integer> imageSize(Activity activity, int extra) {
        // Returns both width and height. Width is the screen width minus extra dp
        // in px. For example, at 1080 px, with extra 16 and 2 px per dp, width is 1048 and height
        // is (int)(1048 * 0.74) = 775.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Pair<Integer, Integer>(dm.widthPixels - ViewUtils.dpToPx(activity, extra),
            (int)((dm.widthPixels - ViewUtils.dpToPx(activity, extra)) * PIC_RATIO_VALUE));
    }

    /**
     * Converts dp values to px based on device's ppi
     *
     * @return number of px
     */
    public static int dpToPx(Activity activity, int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Uses the physical horizontal density xdpi against the 160 dpi baseline. For example,
        // xdpi 320 gives 2 px per dp, and 10 dp becomes 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sets image dimentions and returns layout params
     *
     * @return Relative image layout
     */
    public static RelativeLayout.LayoutParams getImageViewLayoutParams(Activity activity) {
        // Width and height each recompute the display metrics. Both use the full screen width with
        // no margin.
        return new RelativeLayout.LayoutParams(getImageWidth(activity).intValue(),
            getImageHeight(activity).intValue());
    }

    /**
     * Sets image dimentions and returns image url representation
     *
     * @return Relative image urlwith dimentions
     */
    public static String getImageURLWithDimen(String url, Activity activity) {
        // Appends its own "?", so url must not already carry a query string.
        return url + "?width=" + getImageWidth(activity) + "&height=" + getImageHeight(activity);
    }

    /**
     * Gets the device screen width size and returns the image width
     *
     * @return image width
     */
    public static Integer getImageWidth(Activity activity){
        // Full screen width with no extra margin subtracted.
        return imageSize(activity, 0).first;
    }

    /**
     * Gets the device screen width size and returns the image height
     *
     * @return image height
     */
    public static Integer getImageHeight(Activity activity){
        return imageSize(activity, 0).second;
    }

    /**
     * Gets the device screen height value
     *
     * @return Device's screen height value
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Tints a Drawable
     *
     * @param activity The calling context
     * @param drawable The drawable resource id
     * @param color The color resource id
     * @return the tinted drawable
     */
    public static Drawable tintedDrawable(Activity activity, int drawable, int color) {
        Drawable part = ResourcesCompat.getDrawable(activity.getResources(), drawable, null);
        // Tint is set on the wrapped drawable that is returned, which keeps setTint working on
        // older API levels.
        part = DrawableCompat.wrap(part);
        DrawableCompat.setTint(part, activity.getResources().getColor(color));
        return part;
    }

    /**
     * Removes the first img tag from the Html string and collapses the
     * extra line breaks before the following img tag
     *
     * @param html Html string object
     * @return cleaned html string object
     */
    public static String removeFirstImageTag(String html){
        if (!TextUtils.isEmpty(html)) {
            // Only the first img tag is matched, but String.replace then removes every identical
            // copy of that tag text.
            Matcher m = Pattern.compile(IMG_TAG_REG_MATCHER).matcher(html);
            if (m.find()) {
                String match = m.group(0);
                html = html.replace(match, "");
                // Collapses the double break before every img tag that follows it in that exact
                // form, not just the next one.
                html = html.replace("<br />\n<br />\n<img src=", "<br><img src=");
            }
        }
        return html;
    }

    /**
     * Wraps the article body in an html page and fixes embed script urls
     *
     * @param html raw article body object
     * @return cleaned html string object
     */
    public static String getArticleFormattedBody(String html) {
        // Protocol-relative script URLs resolve against the page's scheme, so these are given
        // http: explicitly. The order of the replacements is independent.
        String newVideoPlayer = html.replace("\"//www.instagram.com/embed.js\"", "http://platform.instagram.com/en_US/embeds.js");
        String newVideoStorifyPlayer = newVideoPlayer.replace("//storify", "http://storify");
        // Turns the right single quotation mark (U+2019) into an ASCII apostrophe.
        String newSingleQoute = newVideoStorifyPlayer.replace("\u2019", "\'");
        html = "<html><head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
            "<link href=\"http://static-assets.example/static/dist/rich-content-styles.css\" rel=\"stylesheet\" type=\"text/css\"/>" +
            "</head><body>" +
            "<div class=\"rich-content-wrapper article-detail-rich-content-wrapper\"> " +
            "<div class=\"rich-content article-detail-rich-content\">" + newSingleQoute +
            "</div>" +
            "</div>" +
            "</body></html>";
        return html;
    }

    /**
     * Applies custom font to menu items
     */
    public static void applyFontToMenuItem(Context context, MenuItem mi) {
        // The font is loaded from assets on every call. The file must exist under assets/fonts, or
        // createFromAsset throws.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Applies custom font to side menu items
     */
    public static void applyFontToSideMenu(Context context, MenuItem mi) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/LeagueSpartan-Bold.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        // Forces white text and 1.4x size over the whole title, on top of the custom font.
        mNewTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, mNewTitle.length(), 0);
        mNewTitle.setSpan(new RelativeSizeSpan(1.4f), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Sets the overflow more in the action bar to desired color
     */
    public static void setOverflowIconColor(Context context, Toolbar toolbar, int color) {
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            // Mutate first so the color filter does not spread to other drawables that share this
            // icon's state.
            overflowIcon = overflowIcon.mutate();
            // MULTIPLY scales each icon pixel by the color, so a white icon takes the color fully.
            overflowIcon.setColorFilter(context.getResources().getColor(color),
                PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(overflowIcon);
        }
    }


    /**
     * Performs a rotating animation on the view
     *
     * @param view the view to be rotated
     * @param expanded holds state according to current rotation
     */
    public static void rotateAnimation(View view, Boolean expanded) {
        RotateAnimation anim ;
        // Expanded rotates 0 to 180 degrees about the view's center, and collapsed rotates back.
        // Each takes 150 ms.
        if(expanded){
            anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        }else{
            anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        }
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(150);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation does not keep its end state, so the view's rotation is set to the
                // final angle to stop it snapping back.
                if (expanded){
                    view.setRotation(180);
                } else {
                    view.setRotation(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
