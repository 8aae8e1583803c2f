package telvalor.blogto.controllers.news.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import telvalor.blogto.models.Bestofitem;
import telvalor.blogto.models.News;
import telvalor.blogto.services.FacebookCommentCountServices;
import telvalor.blogto.services.NetworkResponse;
import telvalor.blogto.services.NewsListingServices;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * To create a list of data with committed API calls
 */
public class NewsDetailViewDataFactory {

    private static final String TAG = NewsDetailViewDataFactory.class.getSimpleName();
    /**
     * All state is static, so only one load runs at a time: a new call replaces the news, listener
     * and list that pending callbacks use.
     */
    private static Context mContext;
    private static News mNews;
    private static String mNextUrl;
    private static List<NewsDetailViewModel> mList;
    private static OnNewsDetailDataBuilderListener mListener;

    /**
     * Entry point of NewsDetailViewDataFactory, the API calls are triggered from this method
     * @param context NewsDetailActivity context
     * @param news passed news object
     * @param listener callback listener
     */
    public static void initiateDataProvider(@NonNull Context context, @NonNull News news, @Nullable String nextUrl, @NonNull OnNewsDetailDataBuilderListener listener, @NonNull boolean commingFromLatestList, @NonNull List<NewsDetailViewModel> list) {
        mContext = context;
        mNews = news;
        mListener = listener;
        mNextUrl = nextUrl;
        // A fresh list per call means a next-page load delivers only that page's rows and the
        // footer.
        mList = new ArrayList<>();
        // When offline, the more-articles branch is skipped and the listener gets a failure.
        if(mNextUrl == null && !commingFromLatestList) {// Coming from news detail, first time load
            setUpHeader();
            fetchNewsDetailData();
        } else if (ConnectivityUtil.hasValidConnection(mContext)) { //get more list
            setupListMoreArticles();
        } else {
            mListener.onFetchDataFailure(NetworkResponse.NO_INTERNET_CONNECTION);
        }
    }


    /**
     * Setup header detail news view
     */
    private static void setUpHeader() {
        mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.HEADER_VIEW, mNews));
    }

    /**
     * To call same API again to add the array -
     * Pregenerated links & bestofs list
     */
    private static void fetchNewsDetailData() {
        NewsListingServices.getNews(mContext, new NewsListingServices.NewsAPI() {
            @Override
            public void requestNewsSuccessResponse(News news) {
                mNews = news;
                // Indexes by the view-type constant. This works only because HEADER_VIEW is 0 and
                // setUpHeader added the header first.
                mList.get(NewsDetailViewModel.ViewTypes.HEADER_VIEW).setObject(mNews); //update header view

                // The body must sit at index 1, because fetchFacebookCommentsCount replaces rows 0
                // and 1 by position.
                mList.add(new NewsDetailViewModel(
                        NewsDetailViewModel.ViewTypes.BODY_VIEW, mNews)); //show story text

                if (mNews.getRankedEvents() != null)
                    setupEventList();

                if(mNews.getBestOfItems()!=null)
                    setupBestOfList();

                mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.SECTION_COMMENTS, mNews));
                // When offline, the chain ends here: no count, no listener callback and no
                // more-articles list.
                if(ConnectivityUtil.hasValidConnection(mContext))
                    fetchFacebookCommentsCount();
            }
            @Override
            public void requestErrorResponse(String errorResponse) {
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mNews.getId()); //passing news id
    }

    /**
     * Event Lists are accessed from mNews variable
     */
    private static void setupEventList() {
        List<News.RankedEvent> events = mNews.getRankedEvents();
        for (int i = 0; i < events.size(); i++)
            mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.SUB_EVENT_ITEM_VIEW, events.get(i)));
    }

    /**
     * BestOf list is accessed from the mNews variable
     */
    private static void setupBestOfList() {
        List<Bestofitem> bestofitems = mNews.getBestOfItems();
        for (int i = 0; i < bestofitems.size(); i++)
            mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.SUB_BESTOF_ITEM_VIEW, bestofitems.get(i)));
    }

    /**
     * Show the list of articles without the passing news article.
     */
    private static void setupListMoreArticles() {
        NewsListingServices.getMoreNewsArticles(mContext, new NewsListingServices.NewsListAPI() {
            @Override
            public void requestListSuccessResponse(List<News> newsList, String nextUrl) {
                if (mNextUrl == null) {
                    // On the first page the list is cleared, so this delivery holds only the
                    // title, other articles and footer, not the detail rows sent earlier.
                    mList.clear();
                    mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.SECTION_TITLE_VIEW, mNews.getType().getName())); //set title
                }

                for (int i = 0; i < newsList.size(); i++) {
                    // Matching is by id, so a page may hold one row fewer than the server
                    // returned.
                    if (!mNews.getId().equals(newsList.get(i).getId())) {//not adding the current detailed news again
                        mList.add(new NewsDetailViewModel(
                                NewsDetailViewModel.ViewTypes.SUB_ITEM_VIEW, newsList.get(i))); //pass news object in an array - Sub list View
                    }
                }

                // Stored before the callback so the listener and the next page request both use
                // the new URL.
                mNextUrl = nextUrl;

                // Added on every page, even when the returned next URL is null.
                mList.add(new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.LOAD_MORE_VIEW, null)); //A footer loading view for paginate
                mListener.onFetchNewsDetailDataSuccess(mNextUrl, mNews, mList);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mNews.getType().getId(), mNextUrl, false, false); //passing category id
    }

    /**
     * To get count for the news url from fb, current news link is passed and to set the facebook comment tag along side
     */
    private static void fetchFacebookCommentsCount() {
        FacebookCommentCountServices.getCount(mContext, mNews.getShareUrl(), new FacebookCommentCountServices.FacebookCommentCountAPI() {
            @Override
            public void success(String count) {
                mNews.setFacebookCount(count);

                //update header view
                mList.set(0, new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.HEADER_VIEW, mNews));

                //update body view
                mList.set(1, new NewsDetailViewModel(NewsDetailViewModel.ViewTypes.BODY_VIEW,mNews));
                mListener.onFetchNewsDetailDataSuccess(mNextUrl, mNews, mList);
                // More articles are requested only after the detail list has been delivered, on
                // success and failure alike.
                setupListMoreArticles();
            }

            @Override
            public void failure() {
                // No row is rebuilt here. The header and body already reference this same mNews,
                // so the null count shows through them.
                mNews.setFacebookCount(null);
                mListener.onFetchNewsDetailDataSuccess(mNextUrl, mNews, mList);
                setupListMoreArticles();
            }
        });
    }


    /**
     * To notify back the NewsDetailViewData array and mNews object to news detail to be used in list.
     */
    public interface OnNewsDetailDataBuilderListener {

        void onFetchNewsDetailDataSuccess(@Nullable String responseNextUrl, @NonNull News newsAtricle, @NonNull List<NewsDetailViewModel> responseArray);

        void onFetchDataFailure(@NonNull String errorMessage);
    }

}
