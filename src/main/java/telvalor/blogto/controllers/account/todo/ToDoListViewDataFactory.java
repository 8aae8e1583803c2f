/*
 * Fetches one page of the user's to-dos through AccountServices and turns them into adapter rows.
 * Items still to do are grouped under a header, followed by completed items under their own
 * header, and a footer row comes last. initiateDataProvider saves its arguments in static fields
 * that fetchToDoListData reads. On success, the listener gets the rows, the raw to-dos and the
 * next page's URL. On failure, it gets the error text.
 */
package telvalor.blogto.controllers.account.todo;

import android.content.Context;

import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;

import java.util.ArrayList;
import java.util.List;

public class ToDoListViewDataFactory {
    private static final String TAG = ToDoListViewDataFactory.class.getSimpleName();
    private static Context mContext;
    private static List<ToDoListViewModel> mList;
    private static OnToDoListDataBuilderListener mListener;
    private static String mNextUrl;
    private static boolean isRefreshing;

    /**
     * Each call replaces every static field and starts a new request. The response callback
     * reaches whichever listener was stored last.
     */
    public static void initiateDataProvider(Context context, String nextUrl, boolean isRefresh,
                                            OnToDoListDataBuilderListener listener) {
        mContext = context;
        mListener = listener;
        mNextUrl = nextUrl;
        isRefreshing = isRefresh;
        mList = new ArrayList<>();
        fetchToDoListData();
    }

    private static void fetchToDoListData() {
        AccountServices.getToDoLists(mContext, new AccountServices.ToDoListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserToDo> array, String nextUrl) {
                mList = getOrganizedList(array);
                mListener.onFetchDataSuccess(mList, array, nextUrl);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mNextUrl, isRefreshing);
    }

    /**
     * Keeps input order within each group. For two open to-dos and one done: to-do header with
     * count 2, two items, completed header with count 1, one item, footer, six rows in all. Empty
     * input gives only the footer row.
     */
    public static List<ToDoListViewModel> getOrganizedList(List<UserToDo> array) {
        List<ToDoListViewModel> list = new ArrayList<>();
        int toDoCount = 0, completedCount = 0;

        List<ToDoListViewModel> toDoList = new ArrayList<>();
        List<ToDoListViewModel> completedList = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            UserToDo toDo = array.get(i);
            if (!toDo.getDone()) {
                toDoCount++;
                toDoList.add(new ToDoListViewModel(ToDoListViewModel.ViewTypes.TO_DO_ITEM,
                        ToDoListViewModel.DataTypes.TO_DO, toDo));
            } else {
                completedCount++;
                completedList.add(new ToDoListViewModel(ToDoListViewModel.ViewTypes.TO_DO_ITEM,
                        ToDoListViewModel.DataTypes.COMPLETED, toDo));
            }
        }

        // A group with no items gets no header.
        if (toDoCount > 0) {
            list.add(new ToDoListViewModel(ToDoListViewModel.ViewTypes.SECTION_HEADER,
                    ToDoListViewModel.DataTypes.TO_DO, toDoCount));
            list.addAll(toDoList);
        }

        if (completedCount > 0) {
            list.add(new ToDoListViewModel(ToDoListViewModel.ViewTypes.SECTION_HEADER,
                    ToDoListViewModel.DataTypes.COMPLETED, completedCount));
            list.addAll(completedList);
        }

        // The footer is added on every call, so every page ends in one footer row.
        list.add(new ToDoListViewModel(ToDoListViewModel.ViewTypes.FOOTER_ITEM,
                ToDoListViewModel.DataTypes.NONE, null));

        return list;
    }

    public interface OnToDoListDataBuilderListener {
        void onFetchDataSuccess(List<ToDoListViewModel> list, List<UserToDo> array, String nextUrl);

        void onFetchDataFailure(String errorMessage);
    }
}
