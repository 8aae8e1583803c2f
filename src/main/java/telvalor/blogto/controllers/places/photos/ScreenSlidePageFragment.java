/*
 * Shows one slideshow photo as a full page, with the picture, the poster's circular avatar and
 * name, an "N of M" counter, the current place name, a relative post time and the description.
 * newInstance packs the photo, the total and the zero-based position into the fragment arguments,
 * and onCreate reads them back, storing the position one-based. onViewCreated looks up the views
 * and then binds the data, so setupUI has to run before bindDataToUI. The poster's name and avatar
 * come from the profile when one exists, and otherwise from the Instagram user.
 */
package telvalor.blogto.controllers.places.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ViewUtils;

/**
 * Full screen photo slider
 */
public class ScreenSlidePageFragment extends BaseFragment {

    private static String TAG = ScreenSlidePageFragment.class.getSimpleName();
    private static String OBJECT = "object";
    private static String TOTAL_COUNT = "total_count";
    private static String CURRENT_PHOTO = "current_photo";

    private ImageView mUserImage;
    private ImageView mMainImage;
    private TextView mCount;
    private TextView mTitle;
    private TextView mUser;
    private TextView mPrettyTime;
    private TextView mUserComment;

    private UserPhoto mPhoto;
    private int mTotal;
    /**
     * One-based position shown in the counter, set in onCreate.
     */
    private int mCurrent;

    /**
     * The values go into arguments rather than fields, so onCreate can read them back whenever the
     * fragment is created again.
     */
    public static ScreenSlidePageFragment newInstance(UserPhoto object, int total, int current) {

        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();

        Bundle b = new Bundle();

        b.putParcelable(OBJECT, object);
        b.putInt(TOTAL_COUNT, total);
        b.putInt(CURRENT_PHOTO, current);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_screen_slide;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments mPhoto stays null, and bindDataToUI needs it.
        if (bundle != null) {
            mPhoto = bundle.getParcelable(OBJECT);
            mTotal = bundle.getInt(TOTAL_COUNT);
            // The position is zero-based, so the first page (position 0) stores 1 and shows "1 of
            // 5" when five photos exist.
            mCurrent = bundle.getInt(CURRENT_PHOTO) + 1;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before bindDataToUI writes into them.
        setupUI(view);
        bindDataToUI();
    }

    /**
     * Initializes the UI components
     *
     * @param view Fragment View
     */
    private void setupUI(View view) {

        mMainImage = (ImageView) view.findViewById(R.id.ivSlideShow);
        mCount = (TextView) view.findViewById(R.id.tvCount);
        mTitle = (TextView) view.findViewById(R.id.tvTitle);
        mUserImage = (ImageView) view.findViewById(R.id.ivProfile);
        mUser = (TextView) view.findViewById(R.id.tvUserName);
        mPrettyTime = (TextView) view.findViewById(R.id.tvPrettyTime);
        mUserComment = (TextView) view.findViewById(R.id.tvComments);

    }

    /**
     * Binds the data to the right UI Components
     */
    private void bindDataToUI() {
        String userImageUrl;
        String name;

        String url;
        // ViewUtils builds the main image URL from the photo's image URL and the activity.
        url = ViewUtils.getImageURLWithDimen(mPhoto.getPrismImageUrl(), getActivity());

        Glide.with(this)
                .load(url)
                .into(mMainImage);

        // The profile is preferred; when it is null the Instagram user must be present, since both
        // the avatar and the name are read from it.
        if (mPhoto.getProfile() != null) {
            userImageUrl = mPhoto.getProfile().getAvatarUrl();
        } else {
            userImageUrl = mPhoto.getInstagramUser().getAvatarUrl();
        }

        // Adds a width and height query of 120 to the avatar URL.
        userImageUrl +=  "?width=120&height=120";

        if (mPhoto.getProfile() != null) {
            name = mPhoto.getProfile().getFullName();
        } else {
            name = mPhoto.getInstagramUser().getFullName();
        }


        Glide.with(this)
                .load(userImageUrl)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mUserImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mUserImage.setImageDrawable(circularBitmapDrawable);
                    }
                });


        // An empty name is shown as a single space.
        mUser.setText(name.isEmpty() ? " " : name );

        // For example, mCurrent 3 and mTotal 7 give "3 of 7".
        mCount.setText(String.format("" + mCurrent + " of " + mTotal));

        mTitle.setText(CurrentPlace.getCurrentPlace().getName());

        // Builds the relative post time from the photo's creation date.
        String prettyTime = DateFormatHelper.getPrettyFormattedDate(getActivity(), mPhoto.getCreationDate(), true);

        // If the formatted time contains "JustNow", it is replaced with "Posted just now".
        if (prettyTime.contains("JustNow")) {
            prettyTime = "Posted just now";
        }

        mPrettyTime.setText(prettyTime);
        // The description is shown as the user's comment.
        mUserComment.setText(mPhoto.getDescription());
    }

}
