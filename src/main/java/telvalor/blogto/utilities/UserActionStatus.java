package telvalor.blogto.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.storage.LocalStore;

import java.util.List;

/**
 *
 * Manges user data from the app cache
 */
public class UserActionStatus {

    /**
     * Checks if the listing represented by the id, is marked as favourite
     *
     * @param articleId the item's id
     * @return true if listing is marked as favourite
     */
    public boolean isMarkedFavourite (@NonNull int articleId){
        // Returns false when there is no stored user or no cached favourite list. Otherwise it
        // scans linearly, and the first listing with a matching id wins.
        if (LocalStore.userExists() && LocalStore.favouriteListExist()) {
            List<UserFavourite> favouritePlaces = LocalStore.getFavouriteList();
            for (int i = 0; i < favouritePlaces.size(); i++) {
                int id = favouritePlaces.get(i).getListing().getId();
                if (id == articleId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the favourite id of the object with id
     *
     * @param articleId the item's id
     * @return the favourite object id
     */
    public int getFavouriteId (@NonNull int articleId){
        // Unlike isMarkedFavourite, this does not require a stored user. It returns 0 when no
        // listing matches, so callers must treat 0 as "not a favourite".
        if (LocalStore.favouriteListExist()) {
            List<UserFavourite> favouritePlaces = LocalStore.getFavouriteList();
            for (int i = 0; i < favouritePlaces.size(); i++) {
                int id = favouritePlaces.get(i).getListing().getId();
                if (id == articleId) {
                    return favouritePlaces.get(i).getFavouriteId();
                }
            }
        }
        return 0;
    }

    /**
     * Refresh LocalStore favourite list
     */
    public void refreshFavouriteList (@NonNull final Context context, @Nullable String url){
         // The returned page is not used here. Each non-null next URL requests the following page,
         // so pages are fetched one after another until next is null. An error ends the chain
         // silently.
         AccountServices.getFavouritePlaceLists(context,
             new AccountServices.FavouriteListAPI() {
                 @Override
                 public void requestListSuccessResponse(List<UserFavourite> array, String next) {
                     if (next != null) {
                         refreshFavouriteList(context, next);
                     }
                 }
                 @Override
                 public void requestErrorResponse(String error) {
                 }
             }, url, true);
    }

    /**
     * Checks if the listing represented by the id, is marked as todo
     *
     * @param articleId the item's id
     * @return true if listing is marked as todo
     */
    public boolean isMarkedTodo (@NonNull int articleId){
        if (LocalStore.userExists() && LocalStore.todoListExist()) {
            List<UserToDo> todoList = LocalStore.getTodoList();
            for (int i = 0; i < todoList.size(); i++) {
                int id = todoList.get(i).getListing().getId();
                if (id == articleId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the Todo id of the object with id
     *
     * @param articleId the item's id
     * @return the todo the object id
     */
    public int getTodoId (@NonNull int articleId){
        if ( LocalStore.todoListExist()) {
            List<UserToDo> todoList = LocalStore.getTodoList();
            for (int i = 0; i < todoList.size(); i++) {
                int id = todoList.get(i).getListing().getId();
                if (id == articleId) {
                    return todoList.get(i).getTodoId();
                }
            }
        }
        return 0;
    }

    /**
     * Refresh LocalStore todo list
     *
     * @param context the activity from which the api is called
     */
    public void refreshTodoList (@NonNull final Context context, @Nullable String url) {
        // Pages are chained through the next URL until it is null. Errors stop the chain without
        // notice.
        AccountServices.getToDoLists(context,
            new AccountServices.ToDoListAPI() {
                @Override
                public void requestListSuccessResponse(List<UserToDo> array, String next) {
                    if (next != null){
                        refreshTodoList(context, next);
                    }
                }
                @Override
                public void requestErrorResponse(String error) {
                }
            }, url, true);
    }
}
