/*
 * Keeps a short list of recently viewed search items in the app's global SharedPreferences as one
 * Gson-encoded JSON string: adding reads, trims and rewrites that string, reading decodes it, and
 * clearing deletes the key.
 */
package telvalor.blogto.controllers.search;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DefaultSearchResults {

    public static final String RECENTLY_VIEWED = "RecentlyViewed";

    public static void addRecentlyViewed(SearchViewModel item) {
        SharedPreferences.Editor editor = BlogTOApplication.getGlobalPreferences().edit();
        Gson gson = new Gson();
        String json = BlogTOApplication.getGlobalPreferences().getString(RECENTLY_VIEWED, "");

        List<SearchViewModel> editedResults = new ArrayList<>();

        // An empty or absent stored value leaves the new empty list, so the first item ever added
        // is stored alone.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<SearchViewModel>>(){}.getType();
            editedResults = gson.fromJson(json, type);
        }

        // Drops an earlier entry with the same id and entries at index 2 or more; for stored A, B,
        // C and new D, C is removed at i = 2, the loop ends at size 2, and prepending gives D, A,
        // B.
        for (int i = 0; i < editedResults.size(); i++) {
            if (item.getId() == editedResults.get(i).getId()) {
                editedResults.remove(i);
            } else if (i >= 2) {
                editedResults.remove(i);
            }
        }

        editedResults.add(0, item);

        editor.putString(RECENTLY_VIEWED, gson.toJson(editedResults));
        // apply writes in the background, while clearStoredRecentlyViewedItems uses commit, which
        // writes before returning.
        editor.apply();
    }

    public static List<SearchViewModel> getRecentlyViewedList() {
        String json = BlogTOApplication.getGlobalPreferences().getString(RECENTLY_VIEWED, "");

        Type type = new TypeToken<List<SearchViewModel>>(){}.getType();
        Gson gson = new Gson();

        List<SearchViewModel> list = new ArrayList<>();
        // Nothing stored yet gives an empty list rather than null, so callers can test isEmpty
        // directly.
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, type);
        }
        return list;
    }

    public static void clearStoredRecentlyViewedItems() {
        BlogTOApplication.getGlobalPreferences().edit().remove(RECENTLY_VIEWED).commit();
    }
}
