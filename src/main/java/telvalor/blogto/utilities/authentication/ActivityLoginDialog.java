/*
 * Shows a login screen as an activity and, when the Facebook button is tapped, starts a Facebook
 * login asking for the public_profile permission, then hands control to AuthenticationManager with
 * a listener. That listener reports the outcome with the action ID the caller supplied, through
 * the static DialogLoginListener on success only and through a local broadcast on both success and
 * failure, and then closes the screen. The callback manager and the dialog listener are static, so
 * they are shared by every instance and outlive the activity. setDialogLoginListener must have
 * been called before a login can succeed.
 */
package telvalor.blogto.utilities.authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import telvalor.blogto.R;

import java.util.Collections;

public class ActivityLoginDialog extends Activity implements View.OnClickListener {

    /**
     * Broadcast action name; receivers register for it with LocalBroadcastManager and read the
     * IS_AUTH_SUCCESS and ACTION_ID extras.
     */
    public static final String AUTH_EVENT_NOTIFICATION = "kFBAuthentication";
    public static final String IS_AUTH_SUCCESS = "kAuthSuccess";
    public static final String ACTION_ID = "ActionId";

    /**
     * Values callers put under ACTION_ID; this class passes the chosen value back unchanged and
     * never branches on it.
     */
    public static final int PLACE_FAVOURITE = 0;
    public static final int PLACE_TODO = 1;
    public static final int PLACE_RATED = 9;
    public static final int NEWS_SAVE_ARTICLE = 10;
    public static final int EVENT_SAVE = 11;

    /**
     * authenticationSuccess below calls this without a null check, so it must be set through
     * setDialogLoginListener before a login finishes.
     */
    public static DialogLoginListener mDialogLoginListener;
    /**
     * Static so onActivityResult can reach it; it is null until the Facebook button is first
     * pressed, and each press replaces it.
     */
    static CallbackManager mCallBackManager;
    private static final String TAG = ActivityLoginDialog.class.getSimpleName();

    public interface DialogLoginListener {
        void authenticationSuccess(int actionId);
    }

    private TextView mDescription;
    private TextView mTerms;
    private ImageView mCancel;
    private RelativeLayout mFacebookButton;

    private int mActionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black status bar in Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_dialog);
        // A missing extra falls back to PLACE_FAVOURITE, so an intent without ACTION_ID reports 0.
        mActionId = getIntent().getIntExtra(ACTION_ID, PLACE_FAVOURITE);

        setupUI();
        setupTerms();
    }

    /**
     * Setup UI.
     */
    private void setupUI() {
        // Views.
        mCancel = (ImageView) findViewById(R.id.fabCancel);
        mFacebookButton = (RelativeLayout) findViewById(R.id.ivFacebookLogin);
        mTerms = (TextView) findViewById(R.id.tvTerms);
        // Each call creates a new Typeface from assets; this screen does not go through the
        // MerriweatherFontManager cache.
        mTerms.setTypeface(Typeface.createFromAsset(mTerms.getContext().getAssets(), "fonts/Merriweather-Light.ttf"));

        mDescription = (TextView) findViewById(R.id.tvDescription);
        mDescription.setTypeface(Typeface.createFromAsset(mDescription.getContext().getAssets(), "fonts/Merriweather-Light.ttf"));

        // Listeners.
        mCancel.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);
    }

    /**
     * Setup terms view.
     */
    private void setupTerms() {
        // The string resource is rendered as HTML, and LinkMovementMethod makes the links inside
        // it tappable, while the click listener opens the terms page in a browser when the view
        // itself is tapped.
        mTerms.setText(Html.fromHtml(getString(R.string.authentication_login)));
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.citynews.example/termsofservice/"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Both branches finish the activity; only the success branch notifies mDialogLoginListener.
     */
    AuthenticationManager.BlogTOAuthenticationListener blogTOAuthenticationListener = new AuthenticationManager.BlogTOAuthenticationListener() {
        @Override
        public void authenticationSuccess() {
            // The static listener runs right away, while LocalBroadcastManager.sendBroadcast
            // queues the broadcast, so the direct callback is seen first.
            mDialogLoginListener.authenticationSuccess(mActionId);
            sendAuthenticationResultMessage(true);
            finish();
        }

        @Override
        public void authenticationFailure() {
            sendAuthenticationResultMessage(false);
            finish();
        }
    };

    /**
     * Send intent to indicate facebook authentication status.
     */
    private void sendAuthenticationResultMessage(boolean isSuccess) {
        // The broadcast stays inside this process and carries the same action ID on success and on
        // failure.
        Intent intent = new Intent(AUTH_EVENT_NOTIFICATION);
        intent.putExtra(ACTION_ID, mActionId);
        intent.putExtra(IS_AUTH_SUCCESS, isSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the Facebook SDK can complete the login it started. After the
        // process was restarted no login of this process is waiting and nothing is forwarded.
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the two views registered in setupUI send clicks here; any other ID falls through
        // with no effect.
        switch (v.getId()) {
            case R.id.fabCancel:
                finish();
                break;
            case R.id.ivFacebookLogin:
                // The login flow is started first, then a new CallbackManager replaces any earlier
                // one, and the token and profile trackers are created; the outcome arrives later
                // through those trackers.
                LoginManager.getInstance().logInWithReadPermissions(ActivityLoginDialog.this, Collections.singletonList("public_profile"));
                mCallBackManager = CallbackManager.Factory.create();
                AuthenticationManager.authenticateUser(this, blogTOAuthenticationListener);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set the dialog login listener.
     */
    public static void setDialogLoginListener(@NonNull DialogLoginListener dialogLoginListener) {
        mDialogLoginListener = dialogLoginListener;
    }
}
