/*
 * Renders one place's detail screen as a single RecyclerView list built from PlaceDetailViewModel
 * entries. Each entry's view type picks a layout and holder in onCreateViewHolder, and
 * onBindViewHolder fills it. The header, rating, article and comment rows read their Place from
 * fixed list indexes 0 to 3, so the list must start with those rows in that order. Section titles,
 * sub items and "more" buttons read their own entry at the bound position. Taps start other
 * activities, a maps app, a comments dialog, or a login flow followed by a rating request, and
 * these need mContext to be an Activity.
 */
package telvalor.blogto.controllers.places.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.Gson;

import telvalor.blogto.R;
import telvalor.blogto.controllers.places.dialog.PlaceDialogListDataFactory;
import telvalor.blogto.controllers.places.list.PlacesMoreActivity;
import telvalor.blogto.controllers.places.photos.PlacesPhotoGridActivity;
import telvalor.blogto.controllers.places.viewholders.PlaceListItemViewHolder;
import telvalor.blogto.controllers.webview.CustomWebViewClient;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;
import telvalor.blogto.utilities.CustomRatingView;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.DistanceCalculator;
import telvalor.blogto.utilities.FacebookCommentsDialogFragment;
import telvalor.blogto.utilities.ViewUtils;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customviews.MetaDataView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements the login dialog listener, but the rating flow registers its own per-tap
 * listener instead of this adapter.
 */
public class PlaceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityLoginDialog.DialogLoginListener {

    private static final String TAG = PlaceDetailAdapter.class.getSimpleName();
    /**
     * Holds the caller's list by reference rather than a copy. Position 0 is the header, 1 the
     * rating row, 2 the article and 3 the comments row, each wrapping a Place.
     */
    private List<PlaceDetailViewModel> mDataList = new ArrayList<>();
    /**
     * Set by each PlaceDetailViewHolder constructor, so it points at the header image of the most
     * recently created header holder.
     */
    private ImageView mMainImageView;
    /**
     * URL of the large header image, loaded again on every header bind.
     */
    private String mImageURL;
    private Context mContext;

    /**
     * The context is cast to Activity and FragmentActivity in several places, so it must be an
     * activity that extends FragmentActivity.
     */
    public PlaceDetailAdapter(@NonNull Context context, @NonNull List data, @NonNull String imageURL) {
        this.mContext = context;
        this.mDataList = data;
        this.mImageURL = imageURL;
    }

    /**
     * Only swaps references; the caller must notify the adapter afterwards or the RecyclerView
     * keeps showing the old rows.
     */
    public void setData(List data, String imageURL) {
        this.mDataList = data;
        this.mImageURL = imageURL;
    }

    /**
     * Maps each view type to its layout and holder; an unknown view type falls through and returns
     * null. The article row is filled here when the holder is created, not when it is bound, so
     * its web content is loaded once per holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case PlaceDetailViewModel.ViewTypes.HEADER_VIEW: // place header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_detail_header, parent, false);
                holder = new PlaceDetailViewHolder(view);
                break;
            case PlaceDetailViewModel.ViewTypes.RATING_REVIEW_VIEW: // ratings
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_detail_review, parent, false);
                holder = new PlaceReviewViewHolder(view);
                break;
            case PlaceDetailViewModel.ViewTypes.ARTICLE_VIEW: // article
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_detail_article, parent, false);
                holder = new PlaceArticleViewHolder(view);
                // Reads the Place at index 2 right away, so the data list must already hold the
                // article row when this holder is created.
                configurePlaceArticleViewHolder((PlaceArticleViewHolder) holder);
                break;
            case PlaceDetailViewModel.ViewTypes.COMMENTS_VIEW: // comments
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comments, parent, false);
                holder = new PlaceCommentsViewHolder(view);
                break;
            case PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW: // section header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_section_header, parent, false);
                holder = new PlaceSectionHeaderViewHolder(view);
                break;
            case PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW: // list item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_list_item, parent, false);
                holder = new PlaceListItemViewHolder(view, mContext);
                break;
            case PlaceDetailViewModel.ViewTypes.LOAD_MORE_VIEW: // "more" button
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_latest, parent, false);
                holder = new MoreViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder's view type; sub items are further split by section type so
     * best-of, event and place entries each get their own binder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case PlaceDetailViewModel.ViewTypes.HEADER_VIEW:
                PlaceDetailViewHolder placeDetailViewHolder = (PlaceDetailViewHolder) holder;
                configurePlaceDetailViewHolder(placeDetailViewHolder);
                break;
            case PlaceDetailViewModel.ViewTypes.RATING_REVIEW_VIEW:
                PlaceReviewViewHolder placeReviewViewHolder = (PlaceReviewViewHolder) holder;
                configurePlaceReviewViewHolder(placeReviewViewHolder);
                break;
            case PlaceDetailViewModel.ViewTypes.COMMENTS_VIEW:
                PlaceCommentsViewHolder placeCommentsViewHolder = (PlaceCommentsViewHolder) holder;
                // The comments row always uses the Place stored at index 3, whatever position the
                // row is actually bound at.
                setComments(placeCommentsViewHolder, (Place) mDataList.get(3).getObject());
                break;
            case PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW:
                PlaceSectionHeaderViewHolder placeSectionHeaderViewHolder = (PlaceSectionHeaderViewHolder) holder;
                configurePlaceSectionHeaderViewHolder(placeSectionHeaderViewHolder, position);
                break;
            case PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW:
                PlaceListItemViewHolder placeSubItemViewHolder = (PlaceListItemViewHolder) holder;
                // Sub items share one layout, and the model's section type decides how the object
                // inside is cast and displayed.
                PlaceDetailViewModel object = mDataList.get(position);
                if (object.getSectiontype() == PlaceDetailViewModel.SectionTypes.BEST_OF_APPEARANCE_SECTION) {
                    configurePlaceBestOfSubItemViewHolder(placeSubItemViewHolder, position);

                } else if (object.getSectiontype() == PlaceDetailViewModel.SectionTypes.UPCOMING_EVENTS_SECTION) {
                    configurePlaceEventSubItemViewHolder(placeSubItemViewHolder, position);

                } else {
                    configurePlaceSubItemViewHolder(placeSubItemViewHolder, position);
                }
                break;
            case PlaceDetailViewModel.ViewTypes.LOAD_MORE_VIEW:
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                configureMoreViewHolder(moreViewHolder, position);
                break;
        }
    }

    /**
     * The view type comes straight from the model, so the values in PlaceDetailViewModel.ViewTypes
     * must match the cases in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Fills the header from the Place at index 0. Each meta row (address, neighbourhood, category)
     * is filled only when its data is present and hidden with GONE when it is missing. The best-of
     * badge uses INVISIBLE, so it keeps its space when hidden.
     */
    private void configurePlaceDetailViewHolder(PlaceDetailViewHolder viewHolder) {
        final Place mPlace = (Place) mDataList.get(0).getObject();
        setMainImage(viewHolder);
        viewHolder.mPlacesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlacesPhotoGridActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("object", mPlace);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        viewHolder.mPlacesTitle.setText(mPlace.getName());
        (viewHolder.mBestOf).setVisibility(mPlace.getAppearsInBestOfLists() ? View.VISIBLE : View.INVISIBLE);

        // Distance and the maps tap are added only when coordinates exist, so an address without
        // coordinates shows as plain text.
        viewHolder.mLocationView.setMetaText(mPlace.getAddress());
        if (mPlace.getCoordinates() != null) {
            viewHolder.mLocationView.setmMetaDataDistance(
                    DistanceCalculator.distance(mContext, mPlace.getCoordinates().getLatitude(), mPlace.getCoordinates().getLongitude()));
            locationItemListener(viewHolder.mLocationView, mPlace);
        }
        // A neighbourhood tap builds a synthetic model wrapping this place and opens the "more"
        // list for that section.
        if (mPlace.getDefaultNeighborhood() != null) {
            viewHolder.mNeighbourhoodView.setMetaText(mPlace.getDefaultNeighborhood().getName());
            viewHolder.mNeighbourhoodView.setOnItemClickListener(new MetaDataView.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // view type 0, section 9: places in the same neighbourhood
                    PlaceDetailViewModel viewModel = new PlaceDetailViewModel(0,
                            PlaceDetailViewModel.SectionTypes.NEIGHBOURHOOD_SECTION, mPlace);
                    dispatchLoadMoreIntent(viewModel);
                }
            });
        }
        if (mPlace.getSubType()!= null) {
            // Only the subtype is null-checked, so a place with a subtype must also have a type or
            // this line fails.
            viewHolder.mCategoryView.setMetaText(mPlace.getType().getName()+" / "+mPlace.getSubType().getName());
            viewHolder.mCategoryView.setOnItemClickListener(new MetaDataView.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // view type 0, section 6: places in the same category
                    PlaceDetailViewModel detailViewModel = new PlaceDetailViewModel(0,
                            PlaceDetailViewModel.SectionTypes.SUB_TYPE_SECTION, mPlace);
                    dispatchLoadMoreIntent(detailViewModel);
                }
            });
        }
        // Visibility is decided after the listeners are set, so a hidden row may still carry a
        // listener it can never fire.
        if (mPlace.getAddress() == null) {
            viewHolder.mLocationView.setVisibility(View.GONE);
        }
        if (mPlace.getDefaultNeighborhood() == null) {
            viewHolder.mNeighbourhoodView.setVisibility(View.GONE);
        }
        if (mPlace.getSubType() == null) {
            viewHolder.mCategoryView.setVisibility(View.GONE);
        }
    }


    /**
     * Delegates loading of mImageURL into the header image to ViewUtils.
     */
    private void setMainImage(PlaceDetailViewHolder viewHolder) {
        ViewUtils.loadImage(mContext, mImageURL, viewHolder.mPlacesImage);
    }

    /**
     * Coordinates are read when the row is tapped, not when it is bound, so the Place must still
     * have them at that moment.
     */
    private void locationItemListener(MetaDataView view, final Place mPlace) {
        view.setOnItemClickListener(new MetaDataView.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Builds a geo URI with a labelled query. For example 43.65,-79.38 and the name
                // "Cafe" give "geo:43.65,-79.38?q=" followed by the encoded form of
                // "43.65,-79.38(Cafe)". Only the query part is encoded, because the name may
                // contain spaces or brackets.
                String getDirectionUrl = "geo:"+mPlace.getCoordinates().getLatitude()+","+mPlace.getCoordinates().getLongitude();
                String label = mPlace.getName();
                String query = mPlace.getCoordinates().getLatitude()+","+mPlace.getCoordinates().getLongitude() +"(" + label + ")";
                String encodedQuery = Uri.encode(query);
                String uriString = getDirectionUrl + "?q=" + encodedQuery;
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Called from the header holder constructor; callers can then fetch the header image through
     * getMainImageView.
     */
    public void setMainImageView(ImageView iv) {
        mMainImageView = iv;
    }

    public ImageView getMainImageView() {
        return mMainImageView;
    }

    /**
     * The rating row always shows the Place from index 1.
     */
    private void configurePlaceReviewViewHolder(final PlaceReviewViewHolder viewHolder) {
        final Place mPlace = (Place) mDataList.get(1).getObject();

        setRatingsInfo(viewHolder, mPlace);
        applyRatings(viewHolder, mPlace);
    }

    /**
     * Shows the average rating in bold with exactly one decimal, so 4 becomes "4.0" and 3.67
     * becomes "3.7". The separator follows the default locale. The read-only stars show the
     * average, and the editable stars show the user's own rating without firing the change
     * listener.
     */
    private void setRatingsInfo(PlaceReviewViewHolder viewHolder, Place mPlace) {
        // A zero rating skips the formatter and always shows " 0.0", whatever the locale.
        if (mPlace.getRating() == 0.0) {
            viewHolder.mPlaceRatings.setText(Html.fromHtml("<b> 0.0</b>"));
        } else {
            float formattedRatings = (float) mPlace.getRating();
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
            viewHolder.mPlaceRatings.setText(Html.fromHtml("<b> " + format.format(formattedRatings) + "</b>"));
        }
        viewHolder.mRatingView.setRating((float) mPlace.getRating());
        // Setting without the listener stops a bind from opening the confirmation dialog as if the
        // user had tapped.
        viewHolder.mRatingApply.setRatingWithoutListener((float) mPlace.getUserRating());
    }

    /**
     * Each star change asks for confirmation. A signed-out user is sent to the login activity
     * first, and the confirmation appears only after authentication succeeds.
     */
    private void applyRatings(final PlaceReviewViewHolder viewHolder, final Place mPlace) {
        viewHolder.mRatingApply.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(final float oldRating, final float newRating) {
                if (LocalStore.userExists()) {
                    presentRatingConfirmationDialog(viewHolder, oldRating, newRating, mPlace);
                } else {
                    // This listener captures the old and new ratings of this one tap, so the
                    // confirmation can still be shown with them after login returns.
                    ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
                        @Override
                        public void authenticationSuccess(int actionId) {
                            presentRatingConfirmationDialog(viewHolder, oldRating, newRating, mPlace);
                        }
                    };
                    // The listener is registered statically before the login activity starts, so
                    // it is in place when authentication finishes.
                    ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
                    Intent intent = new Intent(mContext, ActivityLoginDialog.class);
                    intent.putExtra("ActionId", PlaceDialogListDataFactory.PlaceDialogItemKey.RATE);
                    mContext.startActivity(intent);
                }
            }
        });


    }

    /**
     * Builds a confirm dialog for a new rating. Cancelling, or pressing the negative button, puts
     * the old stars back. Confirming sends the rating and updates the stars only after the request
     * answers.
     */
    private void presentRatingConfirmationDialog(final PlaceReviewViewHolder viewHolder, final float oldRating, final float newRating, final Place mPlace) {
        // The caption shows the rating truncated to an int, so 3.5 stars would read as 3, and that
        // same int is sent to the server.
        String caption = String.format(mContext.getString(R.string.detail_ratings_dialog_caption), (int) newRating);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.detail_ratings_dialog_title)
                .content(caption)
                .positiveText(R.string.detail_ratings_dialog_positive)
                .negativeText(R.string.detail_ratings_dialog_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.colorAccent)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        viewHolder.mRatingApply.setRatingWithoutListener(oldRating);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The button itself only dismisses, so it cancels to restore the old stars.
                        dialog.cancel();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        UserActionServices.addPlaceRatings(mContext, new UserActionServices.UserActionAPI() {
                            @Override
                            public void requestSuccessResponse(boolean isSuccess) {
                                // The new stars are applied silently only after the request has
                                // finished, and kept on the place so a rebind shows them.
                                mPlace.setUserRating((int) newRating);
                                viewHolder.mRatingApply.setRatingWithoutListener(newRating);
                                dialog.dismiss();

                            }

                            @Override
                            public void requestErrorResponse(String errorResponse) {
                                // Nothing was saved, so the old stars come back.
                                viewHolder.mRatingApply.setRatingWithoutListener(oldRating);
                                dialog.dismiss();
                            }
                        }, mPlace.getId(), (int) newRating);
                    }
                }).build();
        // The dialog is shown only while the activity window has focus. If the window has no
        // focus, the stars keep the new value and no request is sent.
        if (((Activity) mContext).hasWindowFocus())
            dialog.show();
    }

    /**
     * The article always comes from the Place at index 2.
     */
    private void configurePlaceArticleViewHolder(PlaceArticleViewHolder viewHolder) {
        final Place mPlace = (Place) mDataList.get(2).getObject();
        setPlaceReview(viewHolder, mPlace);
    }

    /**
     * The author line and posted date appear only when an author exists. The body is rendered in
     * the WebView with an optional photo credit appended.
     */
    private void setPlaceReview(PlaceArticleViewHolder viewHolder, Place mPlace) {
        if (mPlace.getAuthor() != null) {

            viewHolder.mPlaceReviewAuthor.setText("By " + mPlace.getAuthor().getDisplayName());
            viewHolder.mPlaceReviewMetaData.setText
                    (mContext.getResources().getString(R.string.detail_article_posted) + " " + DateFormatHelper.getPrettyFormattedDate(mContext, mPlace.getDatePublished(), true));
        }

        if (mPlace.getBody() != null) {

            String imageCreditLabel = "";
            // When there is a body, the image credit must be non-null, because its length is read
            // without a null check.
            if (mPlace.getImageCredit().length() > 0) {
                // Paragraph tags are stripped so the credit fits inside a span; for example
                // "<p>Staff</p>" becomes "Staff".
                String imageCredit = mPlace.getImageCredit().replace("<p>", "").replace("</p>", "");

                imageCreditLabel = "<div class=\"rich-content-lead-photographer\"><span class=\"lead-photographer-label\">Photos by </span><span class=\"lead-photographer-value\">" + imageCredit + "</span></div>";
            }

            // The credit block goes after the body, so it renders at the end of the article.
            String htmlArticleBody = mPlace.getBody() + imageCreditLabel;

            // A null base URL means relative links in the body have nothing to resolve against.
            // The custom client is attached after loading starts, to handle later navigation.
            viewHolder.mWebView.loadDataWithBaseURL(null, ViewUtils.getArticleFormattedBody(htmlArticleBody), "text/html", "utf-8", null);
            viewHolder.mWebView.setWebViewClient(new CustomWebViewClient(mContext));

        }
    }

    /**
     * A tap opens a comments dialog for the place's share URL. This needs mContext to be a
     * FragmentActivity so the support fragment manager can be used.
     */
    private void setComments(PlaceCommentsViewHolder viewHolder, final Place mPlace) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookCommentsDialogFragment newFragment = FacebookCommentsDialogFragment.newInstance(mPlace.getShareUrl());
                newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "fbCommentsDialog");
            }
        });
        // With a null count the row keeps whatever text its layout or an earlier bind left in it.
        if (mPlace.getFacebookCount() != null) {
            // Compared as a string, so only the exact text "0" counts as no comments.
            if (mPlace.getFacebookCount().equals("0")) {
                viewHolder.mCommentCount.setText("Add a comment");
                viewHolder.mCommentTitle.setVisibility(View.GONE);
            }
            else {
                viewHolder.mCommentTitle.setText("Join the conversation");
                // The count string is parsed to pick the plural form and also passed as the format
                // argument, so "12" selects the form for 12 and shows 12. A non-numeric count
                // would throw here.
                String title = mContext.getResources().getQuantityString(R.plurals.load_comment_title,
                                                    Integer.valueOf(mPlace.getFacebookCount()), mPlace.getFacebookCount());
                viewHolder.mCommentTitle.setVisibility(View.VISIBLE);
                viewHolder.mCommentCount.setText(title);
            }
        }

    }


    /**
     * Left empty; rating login success is handled by the listener created in applyRatings.
     */
    @Override
    public void authenticationSuccess(int actionId) {

    }

    /**
     * Holds the header views. It sizes the main image from the activity and registers it as the
     * adapter's main image view as soon as it is created.
     */
    public class PlaceDetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPlacesImage;
        private TextView mPlacesTitle;
        private ImageView mBestOf;
        private MetaDataView mLocationView;
        private MetaDataView mNeighbourhoodView;
        private MetaDataView mCategoryView;

        public PlaceDetailViewHolder(View itemView) {
            super(itemView);

            mPlacesImage = (ImageView) itemView.findViewById(R.id.ivPlaces);
            mPlacesImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) mContext));
            setMainImageView(mPlacesImage);

            mPlacesTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mBestOf = (ImageView) itemView.findViewById(R.id.ivBestOf);
            mLocationView = (MetaDataView) itemView.findViewById(R.id.mdvLocation);
            mNeighbourhoodView = (MetaDataView) itemView.findViewById(R.id.mdvNeighbourhood);
            mCategoryView = (MetaDataView) itemView.findViewById(R.id.mdvCategory);

        }

    }

    /**
     * Holds the read-only average stars, the editable user stars and the rating text.
     */
    public class PlaceReviewViewHolder extends RecyclerView.ViewHolder {
        private CustomRatingView mRatingView;
        private CustomRatingView mRatingApply;
        private TextView mPlaceRatings;
        private TextView mPlaceNoRatings;

        public PlaceReviewViewHolder(View itemView) {
            super(itemView);

            mRatingView = (CustomRatingView) itemView.findViewById(R.id.ratingIndicator);
            mRatingApply = (CustomRatingView) itemView.findViewById(R.id.ratingApply);
            mPlaceRatings = (TextView) itemView.findViewById(R.id.tvRatings);
            mPlaceNoRatings = (TextView) itemView.findViewById(R.id.tvRatingsNo);


        }
    }

    /**
     * Holds the article author, date line and body WebView.
     */
    public class PlaceArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView mPlaceReviewAuthor;
        private TextView mPlaceReviewMetaData;

        private WebView mWebView;

        public PlaceArticleViewHolder(View itemView) {
            super(itemView);

            mPlaceReviewAuthor = (TextView) itemView.findViewById(R.id.tvAuthorData);
            mPlaceReviewMetaData = (TextView) itemView.findViewById(R.id.tvReviewMetaData);
            mWebView = (WebView) itemView.findViewById(R.id.webView);
            // JavaScript is enabled so scripts in the article HTML can run.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        }
    }

    /**
     * Holds the comments row title and count text.
     */
    public class PlaceCommentsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mCommentsHolder;
        private TextView mCommentTitle;
        private TextView mCommentCount;

        public PlaceCommentsViewHolder(View itemView) {
            super(itemView);
            mCommentsHolder = (LinearLayout) itemView.findViewById(R.id.llComments);
            mCommentTitle = (TextView) itemView.findViewById(R.id.tvCommentTitle);
            mCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
        }
    }


    /**
     * Holds the title text of a section header.
     */
    public class PlaceSectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mSubSectionTitle;

        public PlaceSectionHeaderViewHolder(View itemView) {
            super(itemView);
            mSubSectionTitle = (TextView) itemView.findViewById(R.id.tvSubSectionTitle);
        }
    }

    /**
     * The model object of a section title entry must be a String; it is the header text.
     */
    private void configurePlaceSectionHeaderViewHolder(PlaceSectionHeaderViewHolder holder, int position) {
        holder.mSubSectionTitle.setText((String) mDataList.get(position).getObject());
    }

    /**
     * Binds an event entry. The best-of badge and distance are hidden, and a tap opens the event
     * detail screen.
     */
    private void configurePlaceEventSubItemViewHolder
            (PlaceListItemViewHolder holder, int position) {
        final Event event = (Event) mDataList.get(position).getObject();
        setMainImageWithCalculatedDimensions(holder, event);
        holder.mTitle.setText(event.getTitle());
        holder.mBestOf.setVisibility(View.GONE);
        holder.mDistance.setVisibility(View.GONE);

        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDetailFlowController.launchEventDetailActivity(mContext, event);
            }
        });

    }

    /**
     * Binds a best-of list the place appears in, and a tap opens that list through a Bestofmention
     * built from its id, name and image. The divider check reads position + 1, so a best-of entry
     * must never be the last item in the list.
     */
    private void configurePlaceBestOfSubItemViewHolder
            (PlaceListItemViewHolder holder, final int position) {
        final Place.BestOfAppearance bestOfAppearance = (Place.BestOfAppearance) mDataList.get(position).getObject();
        final Bestofmention bestofmention = new Bestofmention(bestOfAppearance.getId(),
                bestOfAppearance.getName(), bestOfAppearance.getImageUrl());
        final String bestofId = bestOfAppearance.getId();
        setMainImageWithCalculatedDimensions(holder, bestOfAppearance);
        holder.mTitle.setText(bestOfAppearance.getName());
        holder.mBestOf.setVisibility(View.GONE);
        holder.mDistance.setVisibility(View.GONE);
        // no divider above a "more" button
        holder.mDivider.setVisibility(
                ((mDataList.get(position + 1).getViewtype() == PlaceDetailViewModel.ViewTypes.LOAD_MORE_VIEW) ?
                        View.GONE : View.VISIBLE));

        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BestofDetailFlowController.launchBestofDetailActivity(mContext, bestofmention);
            }
        });
    }

    /**
     * Binds a related place. A tap opens its own detail screen.
     */
    private void configurePlaceSubItemViewHolder
            (PlaceListItemViewHolder holder, final int position) {
        final Place place = (Place) mDataList.get(position).getObject();
        setMainImageWithCalculatedDimensions(holder, place);
        holder.mTitle.setText(place.getName());
        holder.mBestOf.setVisibility(place.getAppearsInBestOfLists() ? View.VISIBLE : View.GONE);
        // Unlike the header, coordinates are not null-checked here, so every place shown as a sub
        // item must have them.
        final String distance =
                DistanceCalculator.distance(mContext, place.getCoordinates().getLatitude(),
                        place.getCoordinates().getLongitude());
        holder.mDistance.setText(distance);
        // An empty distance string hides the distance view instead of leaving a blank gap.
        holder.mDistance.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);

        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, place, false);
            }
        });
    }

    /**
     * Chooses the image URL getter by the runtime type of the object and asks ViewUtils for a URL
     * sized for the activity. Any other type loads nothing and leaves the previous image in a
     * recycled holder.
     */
    private void setMainImageWithCalculatedDimensions
            (PlaceListItemViewHolder placesViewHolder, Object object) {
        if (object instanceof Place.BestOfAppearance) {
            ViewUtils.loadImage(mContext,
                    ViewUtils.getImageURLWithDimen(((Place.BestOfAppearance) object).getImageUrl()
                            , (Activity) mContext), placesViewHolder.mImage);
        } else if (object instanceof Place) {
            ViewUtils.loadImage(mContext,
                    ViewUtils.getImageURLWithDimen(((Place) object).getImageUrl()
                            , (Activity) mContext), placesViewHolder.mImage);
        } else if (object instanceof Event) {
            ViewUtils.loadImage(mContext,
                    ViewUtils.getImageURLWithDimen(((Event) object).getImageUrl()
                            , (Activity) mContext), placesViewHolder.mImage);
        }
    }

    /**
     * Holds the "more" row and handles its tap itself, reading the model at the holder's current
     * adapter position at click time.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout mMoreLatest;
        private TextView mButtonTitle;

        public MoreViewHolder(View itemView) {
            super(itemView);
            mMoreLatest = (RelativeLayout) itemView.findViewById(R.id.rlViewMore);
            mButtonTitle = (TextView) itemView.findViewById(R.id.tvViewMore);
            mMoreLatest.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition is read when the tap happens, so it follows the row even if items
            // shifted after binding.
            dispatchLoadMoreIntent(mDataList.get(getAdapterPosition()));
        }
    }

    /**
     * Opens the full list for a section by passing the model as JSON and the current place as a
     * Parcelable. When there is no valid connection it does nothing, and no message is shown.
     */
    private void dispatchLoadMoreIntent(PlaceDetailViewModel placeDetailViewModel) {
        if (ConnectivityUtil.hasValidConnection(mContext)) {
            Gson mGson = new Gson();
            // The model is serialized with its declared class, so the receiving activity can
            // rebuild it from the string in the same way.
            String stringedObject = mGson.toJson(placeDetailViewModel, PlaceDetailViewModel.class);

            Intent intent = new Intent(mContext, PlacesMoreActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("object", stringedObject);
            bundle.putParcelable("place", CurrentPlace.getCurrentPlace());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * For a "more" entry the model object is the button caption and must be a String.
     */
    private void configureMoreViewHolder(MoreViewHolder holder, final int position) {
        PlaceDetailViewModel placeDetailViewModel = mDataList.get(position);
        holder.mButtonTitle.setText((String) placeDetailViewModel.getObject());

    }
}
