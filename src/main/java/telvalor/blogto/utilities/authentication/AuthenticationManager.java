/*
 * Links changes in the Facebook session to the app's user service. authenticateUser stores the
 * context and listener in static fields and creates a profile tracker and an access-token tracker.
 * When the token is cleared, the stored user is removed and success is reported. When a token
 * arrives, profile tracking starts. Once a profile exists, a user built from the profile and token
 * is saved, GetUser is called, and a "401" answer falls back to CreateUser, with success or
 * failure passed to the listener. Every field is static, so a later authenticateUser call replaces
 * the context, listener and trackers used by any callbacks still pending.
 */
package telvalor.blogto.utilities.authentication;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import telvalor.blogto.models.User;
import telvalor.blogto.services.UserServices;
import telvalor.blogto.services.storage.LocalStore;

public class AuthenticationManager {
    /**
     * Context handed to UserServices; it holds whatever was passed to the most recent
     * authenticateUser call.
     */
    private static Context mContext;

    private static BlogTOAuthenticationListener mBlogTOAuthListener;

    private static AccessTokenTracker mAccessTokenTracker;
    private static ProfileTracker mProfileTracker;

    /**
     * Compared with the error code from GetUser; a match sends the flow to account creation
     * instead of failure.
     */
    private static String AUTHENTICATION_ERROR_CODE = "401";

    public interface BlogTOAuthenticationListener {
        void authenticationSuccess();

        void authenticationFailure();
    }

    /**
     * Does nothing; every member is static.
     */
    public AuthenticationManager(){

    }

    public static void authenticateUser(@NonNull Context context, @NonNull BlogTOAuthenticationListener blogTOAuthenticationListener) {
        mContext = context;
        mBlogTOAuthListener = blogTOAuthenticationListener;
        // The profile tracker is built first because the token callback calls
        // mProfileTracker.startTracking().
        facebookProfileTrackers();
        facebookAcessTokenTracker();
    }

    /**
     * Profile tracker used to obtain the current profile of user after logging in successfully.
     */
    private static void facebookProfileTrackers() {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // Checks the current profile rather than newProfile, and stops this tracker after
                // the first non-null profile so later profile changes do not repeat the service
                // calls.
                if (Profile.getCurrentProfile() != null) {
                    // The Facebook user is stored before blogTOGetUser runs and stays stored
                    // whatever the service call returns.
                    LocalStore.setUser(facebookUser());
                    blogTOGetUser();
                    stopTracking();
                }
            }
        };
    }

    /**
     * Access token tracker that clears the user when the token is removed and
     * starts profile tracking when a token is available.
     */
    private static void facebookAcessTokenTracker() {
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null token means the session ended; the stored user is cleared and the
                // listener is still given authenticationSuccess.
                if (currentAccessToken == null) {
                    LocalStore.clearUser();
                    mBlogTOAuthListener.authenticationSuccess();
                } else {
                    mProfileTracker.startTracking();
                }
            }
        };
    }

    public static void logOutUser() {
        // With no current token, no request is made and local data is left as it is.
        if (AccessToken.getCurrentAccessToken() != null) {
            // The callback does not inspect the response, so the local logout and clearing run on
            // any completed request, error or not.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    LoginManager.getInstance().logOut();
                    LocalStore.clearUserData();
                    LocalStore.clearAccountList();
                }
            }).executeAsync();
        }
    }

    /**
     * Call GetUser API.
     */
    public static void blogTOGetUser() {
        UserServices.getUser(mContext, new UserServices.GetUserAPI() {
            @Override
            public void getUserAPISuccessListener(User user) {
                mBlogTOAuthListener.authenticationSuccess();
            }

            @Override
            public void getUserAPIFailureListener(String errorCode) {
                // For example, "401" leads to blogTOCreateUser, while "500" reports
                // authenticationFailure.
                if (errorCode.equals(AUTHENTICATION_ERROR_CODE)) {
                    blogTOCreateUser();
                } else {
                    mBlogTOAuthListener.authenticationFailure();
                }
            }
        });
    }

    /**
     * Call CreateUser API.
     */
    public static void blogTOCreateUser() {
        UserServices.createUser(mContext, new UserServices.CreateUserAPI() {
            @Override
            public void createUserAPISuccessListener(User user) {
                mBlogTOAuthListener.authenticationSuccess();
            }

            @Override
            public void createUserAPIFailureListener(String errorCode) {
                mBlogTOAuthListener.authenticationFailure();
            }
        });
    }

    @NonNull
    public static User facebookUser() {
        // Relies on a current profile and access token; the profile tracker calls this only after
        // checking that the profile is non-null.
        User user = new User();
        user.setFullName(Profile.getCurrentProfile().getName());
        user.setService("facebook");
        user.setFacebookIdentifier(Profile.getCurrentProfile().getId());
        user.setFacebookToken(AccessToken.getCurrentAccessToken().getToken());
        return user;
    }


}
