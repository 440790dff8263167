/*
 * Login screen that reads the account and password fields, checks that both are filled, and hands
 * them to the session's login with a callback. On success it sets RESULT_OK and finishes, so
 * whoever started it through startLogin gets onActivityResult with REQUEST_CODE_LOGIN. On failure
 * it stays open and toasts the message. The callback checks isFinishing first, so a screen that is
 * already closing ignores a late answer.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.master.account.AccountState;
import com.telralor.game.worker.R;

/**
 * The login screen: account and password against the backend. A good login answers RESULT_OK
 * to request 257; a wrong one keeps the screen with the server's message.
 */
public class LoginActivity extends Activity
{
    /**
     * Lets callers pick out the login result in onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 257;

    /** Opens the login screen; the result goes to the fragment when one is given. */
    public static void startLogin(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Starting through a fragment delivers the result to that fragment's onActivityResult, for
        // example a FragmentRoot whose result listener checks 257; otherwise the result goes to
        // the activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The account is trimmed; the password is used as typed, so its spaces count.
        String account = ((EditText) findViewById(R.id.login_account)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        // An account that is blank after trimming, or an empty password, stops here with a toast
        // and sends no request.
        if (account.isEmpty() || password.isEmpty()) {
            ToastUtil.show(this, "请输入账号和密码");
            return;
        }
        GameApp.getSession(null).login(account, password, new AccountState.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, String message) {
                // Ignores an answer that arrives after the screen was left.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // message is shown as the session passed it.
                    ToastUtil.show(LoginActivity.this, message);
                }
            }
        });
    }
}
