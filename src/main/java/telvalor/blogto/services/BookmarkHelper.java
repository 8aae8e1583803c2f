/*
 * Answers whether an article or event is bookmarked by a linear scan of the saved lists in
 * LocalStore. It adds and removes article bookmarks through UserActionServices and
 * AccountServices. After a successful change, the FloatingActionButton's tag and icon are switched
 * before the list reload starts. When no user is stored, add and delete open ActivityLoginDialog
 * with the save-article action instead.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;

import telvalor.blogto.R;
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;

import java.util.List;

/**
 * Bookmark state is read from the saved-article (or saved-event) list in LocalStore. Adding or removing goes
 * through the server and then reloads that list.
 */
public class BookmarkHelper {

    /**
     * Tag values set on the bookmark button after a successful add or delete, so its current state
     * can be read back from the view.
     */
    public static final String BOOKMARKED = "Bookmarked";
    public static final String ADD_BOOKMARK = "AddBookmark";

    /**
     * Returns false when no user is stored or no saved list exists. Otherwise it compares each
     * saved item's article id and stops at the first match.
     */
    public static boolean isBookmarked(int articleId) {
        if (LocalStore.userExists()) {
            if (LocalStore.savedArticleListExist()) {
                List<NewsUserItem> bookmarkedList = LocalStore.getSavedArticleList();
                for (int i = 0; i< bookmarkedList.size(); i++) {
                    if (bookmarkedList.get(i).getArticle().getId() == articleId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like isBookmarked, for an event in the saved-event list.
     */
    public static boolean isEventBookmarked(int eventId) {
        if (LocalStore.userExists() && LocalStore.savedEventListExist()) {
            for (UserEvent savedEvent : LocalStore.getSavedEventList()) {
                if (savedEvent.getObjectId() == eventId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does not check for a stored user. Returns 0 when no saved item matches the article, and
     * deleteBookmark then passes that 0 on as the item id.
     */
    public static int getBookmarkId(int articleId) {
        if (LocalStore.savedArticleListExist()) {
            List<NewsUserItem> bookmarkedList = LocalStore.getSavedArticleList();
            for (int i = 0; i< bookmarkedList.size(); i++) {
                if (bookmarkedList.get(i).getArticle().getId() == articleId) {
                    return bookmarkedList.get(i).getUserItemId();
                }
            }
        }
        return 0;
    }

    /**
     * Follows next links recursively: each successful page with a non-null next requests the
     * following page, until a page returns next as null. An error on any page ends the chain
     * without notice.
     */
    public static void refreshBookmarkList(final Context context, String url) {
        AccountServices.getSavedArticleLists(context, new AccountServices.NewsListAPI() {
            @Override
            public void requestListSuccessResponse(List<NewsUserItem> array, String next) {
                if (next != null)
                    refreshBookmarkList(context, next);
            }

            @Override
            public void requestErrorResponse(String error) {

            }
        }, url, "SortRecentlySaved", true);

    }

    /**
     * Reloads the saved-event list that isEventBookmarked reads. Its first page holds every
     * saved event.
     */
    public static void refreshEventBookmarkList(Context context) {
        AccountServices.getSavedEventsList(context, new AccountServices.UserEventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserEvent> savedEvents, String next) {
            }

            @Override
            public void requestErrorResponse(String error) {
            }
        }, null, true);
    }

    /**
     * On failure nothing changes: the button keeps its tag and icon, and the list is not reloaded.
     */
    public static void addBookmark(int articleId, final FloatingActionButton bookmark, final Context context) {
        if (LocalStore.userExists()) {
            UserActionServices.addNewsBookmark(context, new UserActionServices.UserActionAPI() {
                @Override
                public void requestSuccessResponse(boolean response) {
                    if (bookmark != null) {
                        bookmark.setTag(BOOKMARKED);
                        bookmark.setImageResource(R.drawable.ic_account_bookmark);
                    }
                    refreshBookmarkList(context, null);
                }

                @Override
                public void requestErrorResponse(String error) {
                }
            }, articleId);
        } else {
            Intent intent = new Intent(context, ActivityLoginDialog.class);
            intent.putExtra(ActivityLoginDialog.ACTION_ID, ActivityLoginDialog.NEWS_SAVE_ARTICLE);
            context.startActivity(intent);
        }
    }

    /**
     * The item id is looked up from the saved list as it stands at the time of the call, so that
     * list must already hold this article.
     */
    public static void deleteBookmark(@NonNull int articleId, final FloatingActionButton bookmark, final Context context) {
        if (LocalStore.userExists()) {
            AccountServices.removeSavedArticles(context, new AccountServices.DeleteUserItemAPI() {
                @Override
                public void requestListSuccessResponse(boolean response) {
                    if (bookmark != null) {
                        bookmark.setTag(ADD_BOOKMARK);
                        bookmark.setImageResource(R.drawable.ic_bookmark);
                    }
                    refreshBookmarkList(context, null);
                }

                @Override
                public void requestErrorResponse(String error) {

                }
            }, getBookmarkId(articleId));
        } else {
            Intent intent = new Intent(context, ActivityLoginDialog.class);
            intent.putExtra(ActivityLoginDialog.ACTION_ID, ActivityLoginDialog.NEWS_SAVE_ARTICLE);
            context.startActivity(intent);
        }

    }
}
