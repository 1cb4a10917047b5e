/*
 * Runs the sign-in, registration, forgot-password and reset-password screens in one activity by
 * swapping layouts with setContentView. Each show*Page method inflates its layout, rebinds the
 * view fields and wires listeners, so a page's fields are valid only after its show method has
 * run. The click listeners check input locally, show a progress dialog, call AccountApi and branch
 * on the returned code. A successful login or registration stores the credentials in the UserLogin
 * preferences and in Global, then finishes with result 10001; skipping or pressing back finishes
 * with 10002.
 */
package com.elbenor.hello;

import app.api.AccountApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * When true, each page pre-fills its fields with fixed test values and registration shows a
     * toast with the raw response code; being static, it applies to every instance.
     */
    public static boolean debugMode = false;
    /**
     * Replaced on every request; each callback cancels whatever dialog this field holds when the
     * response arrives.
     */
    ProgressDialog progressDialog;
    EditText emailInput;
    EditText passwordInput;
    /**
     * Used by both the sign-in and registration pages, which look up the same view id, so it is
     * rebound whenever either page is shown.
     */
    ImageButton togglePasswordButton;

    EditText registerEmailInput;
    EditText registerPasswordInput;
    EditText registerVerifyPasswordInput;
    CheckBox agreeCheckBox;
    Button registerButton;

    EditText forgotEmailInput;

    EditText authCodeInput;
    EditText newPasswordInput;
    EditText repeatPasswordInput;
    Button resetButton;
    ImageButton toggleResetPasswordButton;

    /**
     * Opened in onCreate; the keys used here are user, pass, skip and removeTime.
     */
    SharedPreferences preferences;
    /**
     * Reloaded from the skip key each time the sign-in page is shown, incremented and written back
     * on every skip, and reset to 0 after a successful login or registration.
     */
    int skipCount;
    /**
     * Target of the URLSpan placed over the privacy-policy words in the registration page's
     * agreement text.
     */
    String privacyUrl="http://www.vendor.example/en/about/?id=7";
    String privacyText="I agree to the privacy policy available on our website and the \u201cEnd-User License Agreement\u201d in the MORE section of HomeSwitch app";
    // character range of "privacy policy" within privacyText
    int linkStart=15;
    int linkEnd=29;
    /**
     * One flag for whichever page is showing; every show*Page sets it back to true when it masks
     * its fields, so the first tap on a fresh page always reveals.
     */
    boolean passwordHidden = true;
    /**
     * Set in onCreate from the application context; showLoginPage reads the saved account and
     * password from it, and the skip and success paths write to it.
     */
    Global appGlobal = null;

    /**
     * Inflates the registration layout and rebinds its fields. The register button starts disabled
     * and only the agreement checkbox enables it, so registerClickListener runs only after the box
     * is ticked.
     */
    public void showRegisterPage(){
        setContentView(R.layout.activity_register);
        registerEmailInput = (EditText)findViewById(R.id.editRegisterEmail);
        registerPasswordInput = (EditText)findViewById(R.id.editRegisterPassword);
        registerVerifyPasswordInput = (EditText)findViewById(R.id.editPassword1);
        togglePasswordButton = (ImageButton)findViewById(R.id.button_passwordToggle);

        // Close returns to the sign-in page, which re-inflates its own layout and rebinds
        // emailInput and passwordInput.
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });
        // Tapping the page background hides the soft keyboard, whichever of the three fields had
        // focus.
        findViewById(R.id.bodyRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(registerEmailInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(registerPasswordInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(registerVerifyPasswordInput.getWindowToken(), 0);
            }
        });
        registerButton = (Button)findViewById(R.id.button_register);
        findViewById(R.id.button_register).setOnClickListener(registerClickListener);
        // Starts disabled with the cancel colour to match the unchecked box set below; the
        // listener keeps the enabled state and the colour in step.
        registerButton.setEnabled(false);
        registerButton.setBackgroundColor(this.getResources().getColor(R.color.bgCancel));
        agreeCheckBox = (CheckBox)findViewById(R.id.rememberCheck);
        agreeCheckBox.setChecked(false);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundColor(getResources().getColor(R.color.bgButton));
                }else{
                    registerButton.setEnabled(false);
                    registerButton.setBackgroundColor(getResources().getColor(R.color.bgCancel));
                }
            }
        });

        registerEmailInput.setHint("Email address");
        registerPasswordInput.setHint("Password");
        registerVerifyPasswordInput.setHint("Verify Password");
        if(debugMode){
            registerEmailInput.setText("tester@mail.example");
            registerPasswordInput.setText("Password");
            registerVerifyPasswordInput.setText("Password");
        }
        // Only the span range becomes clickable; LinkMovementMethod is what makes the TextView
        // pass taps on to the URLSpan.
        TextView text=(TextView)findViewById(R.id.linkText);
        SpannableString ss = new SpannableString(privacyText);
        URLSpan span = new URLSpan(privacyUrl);
        ss.setSpan(span, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(ss);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Resetting the icon, the flag and both input types together keeps them consistent even if
        // a previous page left passwordHidden false.
        togglePasswordButton.setImageResource(R.drawable.eyecrossed);
        passwordHidden = true;
        registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerVerifyPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        togglePasswordButton.setBackgroundColor(Color.TRANSPARENT);
        // Uses passwordHidden to decide the direction, then switches both password fields and the
        // icon at once, so the two fields never differ in visibility.
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passwordHidden){
                    togglePasswordButton.setImageResource(R.drawable.eye);
                    passwordHidden = false;
                    registerPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    registerVerifyPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    registerPasswordInput.setSelection(registerPasswordInput.getText().length()); // 光标移到最后
                    registerVerifyPasswordInput.setSelection(registerVerifyPasswordInput.getText().length()); // 光标移到最后
                }else{
                    togglePasswordButton.setImageResource(R.drawable.eyecrossed);
                    passwordHidden = true;
                    registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    registerVerifyPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    registerPasswordInput.setSelection(registerPasswordInput.getText().length()); // 光标移到最后
                    registerVerifyPasswordInput.setSelection(registerVerifyPasswordInput.getText().length()); // 光标移到最后
                }
            }
        });

    }
    /**
     * Inflates the forgot-password layout. For a well-formed email it asks the server to send a
     * reset code, and on code 200 it moves to the reset page.
     */
    public void showForgotPasswordPage(){
        setContentView(R.layout.activity_resetpwd);
        forgotEmailInput = (EditText)findViewById(R.id.editResetEmail);
        if(debugMode) {
            forgotEmailInput.setText("tester@mail.example");
        }
        findViewById(R.id.body_passwordReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(forgotEmailInput.getWindowToken(), 0);
            }
        });
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });
        findViewById(R.id.button_resetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = forgotEmailInput.getText().toString().trim();
                if(email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+" )){
                    // Stored before the request so that resetClickListener can later send the same
                    // address along with the code and the new password.
                    resetEmail = email;
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    AccountApi.getInstance().requestPasswordReset(email, new AccountApi.ResponseCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            // Cancelled before branching, so every outcome closes the dialog,
                            // including codes that show no message.
                            progressDialog.cancel();
                            // -1 and 400 are reported as connectivity problems, 401 and 402 as an
                            // unregistered address, and 300 as a delivery failure; any other code
                            // only dismisses the progress dialog.
                            switch (code){
                                case 200:
                                    showResetPasswordPage();
                                    break;
                                case -1:
                                case 400:
                                    showAlert("No internet connection or the server is busying, please try again later.");
                                    break;
                                case 401:
                                case 402:
                                    showAlert("the email has not been registered with HomeSwitch");
                                    break;
                                case 300:
                                    showAlert("Mail delivery error, please check email address");
                                    break;
                                default:;
                            }
                        }
                    });
                }else{
                    showAlert("The email format entered is not valid. Please use a valid email address");
                }
            }
        });
    }
    /**
     * Inflates the page where the emailed code and a new password are entered. In the code shown
     * it is reached only from a 200 reply to the reset request, so resetEmail already holds the
     * address.
     */
    public void showResetPasswordPage(){
        setContentView(R.layout.activity_receivepwd);
        authCodeInput = (EditText)findViewById(R.id.editAuthcode);
        newPasswordInput = (EditText)findViewById(R.id.editNewPassword);
        repeatPasswordInput = (EditText)findViewById(R.id.editPassword2);
        resetButton = (Button)findViewById(R.id.save);
        toggleResetPasswordButton = (ImageButton)findViewById(R.id.button_resetPasswordToggle);
        // The raw input type only selects the keyboard; the eight-digit pattern in
        // resetClickListener still checks what was typed.
        authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);  //数字键盘
        if(debugMode) {
            authCodeInput.setText("11111111");
            newPasswordInput.setText("Password");
            repeatPasswordInput.setText("Password");
        }
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });
        findViewById(R.id.body_receiveResetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(authCodeInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(repeatPasswordInput.getWindowToken(), 0);
            }
        });
        // This page has its own toggle button but shares passwordHidden with the other pages,
        // hence the reset to true here.
        toggleResetPasswordButton.setImageResource(R.drawable.eyecrossed);
        passwordHidden = true;
        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        toggleResetPasswordButton.setBackgroundColor(Color.TRANSPARENT);
        toggleResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passwordHidden){
                    toggleResetPasswordButton.setImageResource(R.drawable.eye);
                    passwordHidden = false;
                    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordInput.setSelection(newPasswordInput.getText().length()); // 光标移到最后
                    repeatPasswordInput.setSelection(repeatPasswordInput.getText().length()); // 光标移到最后
                }else{
                    toggleResetPasswordButton.setImageResource(R.drawable.eyecrossed);
                    passwordHidden = true;
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordInput.setSelection(newPasswordInput.getText().length()); // 光标移到最后
                    repeatPasswordInput.setSelection(repeatPasswordInput.getText().length()); // 光标移到最后
                }
            }
        });
        // Checks and the server call are in the resetClickListener field, which is built once with
        // the activity.
        resetButton.setOnClickListener(resetClickListener);
    }
    /**
     * Inflates the sign-in layout that every other page returns to. It reads preferences and
     * appGlobal, so it can run only after onCreate has set both.
     */
    public void showLoginPage(){
        setContentView(R.layout.activity_signin);
        emailInput = (EditText)findViewById(R.id.editEmail);
        passwordInput = (EditText)findViewById(R.id.editPassword);
        togglePasswordButton = (ImageButton)findViewById(R.id.button_passwordToggle);
        findViewById(R.id.button_login).setOnClickListener(loginClickListener);
        findViewById(R.id.linkRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterPage();
            }
        });
        findViewById(R.id.buttonforget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordPage();
            }
        });
        // Read fresh on each visit, so it picks up a value written by an earlier skip or the 0
        // written after a success.
        skipCount = preferences.getInt("skip", 0);
        findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the login as skipped in Global, then bumps and persists the count (a
                // stored 2 becomes 3) before returning 10002 to the caller.
                appGlobal.loginSkipped = true;
                Log.d("Myinfo", "----- skip");
                preferences.edit().putInt("skip", ++skipCount).commit();
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
            }
        });
        // Tapping the background hides the keyboard for both sign-in fields.
        findViewById(R.id.bodyLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
        });

        emailInput.setHint("Email address");
        passwordInput.setHint("Password");
        if(debugMode) {
            emailInput.setText("tester@mail.example");
            passwordInput.setText("Password");
        }
        // Only values longer than four characters are pre-filled, so a stored account of four or
        // fewer characters leaves the hint showing. This runs after the debug values and so
        // overrides them.
        if(!appGlobal.account.isEmpty()&&appGlobal.account.length()>4) {
            emailInput.setText(appGlobal.account);
        }
        if(!appGlobal.password.isEmpty()&&appGlobal.password.length()>4){
            passwordInput.setText(appGlobal.password);
        }

        togglePasswordButton.setImageResource(R.drawable.eyecrossed);
        passwordHidden = true;
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        togglePasswordButton.setBackgroundColor(Color.TRANSPARENT);
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passwordHidden){
                    togglePasswordButton.setImageResource(R.drawable.eye);
                    passwordHidden = false;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length()); // 光标移到最后
                }else{
                    togglePasswordButton.setImageResource(R.drawable.eyecrossed);
                    passwordHidden = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length()); // 光标移到最后
                }
            }
        });
    }
    /**
     * The window feature must be requested before content is set, so it comes before
     * super.onCreate and showLoginPage. preferences and appGlobal are set before the first page
     * because showLoginPage reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.d("Myinfo"," ");
        Log.d("Myinfo","-----");
        Log.d("Myinfo","-----LoginActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        appGlobal = (Global) this.getApplicationContext();
        showLoginPage();
    }
    /**
     * Back ends the activity like the skip button and returns 10002, but unlike skip it leaves the
     * stored skip count unchanged.
     */
    @Override
    public void onBackPressed(){
        appGlobal.loginSkipped = true;
        Intent intent = new Intent();
        setResult(10002, intent);
        finish();
    }
    /**
     * Hides the keyboard, then checks the email pattern and then an eight-character minimum for
     * the password before logging in. The checks stop at the first failure with a single alert.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            final String email = emailInput.getText().toString().trim();
            if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+")) {
                showAlert("The email format entered is not valid. Please use a valid email address");
                return;
            }
            final String password = passwordInput.getText().toString().trim();
            // Length is taken after trim(), so " abcdefg " counts as 7 characters and is rejected.
            if(password.length()<8){
                showAlert("Password is too short. Please use 8 characters or more");
                return;
            }
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Connecting...");
            progressDialog.show();
            AccountApi.getInstance().login(email, password, new AccountApi.ResponseCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    progressDialog.cancel();
                    // optInt yields 0 when the key is absent, so removeTime is saved only when the
                    // server sends a positive value.
                    int removeTime = response.optInt("removeTime");
                    Log.d("Myinfo", String.format("1 +++++++ removeTime %d", removeTime));
                    switch (code) {
                        // On success the stored user and pass are overwritten and the skip count
                        // goes back to 0. Global receives the data array and the account before
                        // the activity finishes with 10001.
                        case 200:
                            if(removeTime>0) {
                                preferences.edit().putInt("removeTime", removeTime).commit();
                            }
                            appGlobal.setInternetDevices(response.optJSONArray("data"));
                            preferences.edit().putString("user", email).commit();
                            preferences.edit().putString("pass", password).commit();
                            preferences.edit().putInt("skip", 0).commit();
                            appGlobal.setAccountAndPassword(email, password);
                            Intent intent = new Intent();
                            setResult(10001, intent);
                            finish();
                            break;
                        case -1:
                        case 400:
                            showAlert("No internet connection or the server is busying, please try again later.");
                            break;
                        // 401 and 402 both mean wrong credentials; codes not listed here only
                        // close the progress dialog.
                        case 401:
                        case 402:
                            showAlert("Your email and password did not match");
                            break;
                        default: ;
                    }
                }
            });
        }
    };

    /**
     * Stays empty until a reset request is sent from the forgot-password page; it then holds the
     * trimmed address that passed the email pattern.
     */
    String resetEmail = "";
    /**
     * Checks the code, then the new password's length, then that both entries match, before
     * calling changePassword with resetEmail.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(authCodeInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(repeatPasswordInput.getWindowToken(), 0);
            final String authCode = authCodeInput.getText().toString().trim();
            // matches() requires the whole trimmed string to be exactly eight digits, so 1234567
            // and 123456789 both fail.
            if(!authCode.matches("\\d{8}$")){
                showAlert("Authentication Code is error, 8 digits required");
                return;
            }
            final String newPassword = newPasswordInput.getText().toString().trim();
            final String repeatPassword = repeatPasswordInput.getText().toString().trim();
            if(newPassword.length() < 8){
                showAlert("Password is too short. Please use 8 characters or more");
                return;
            }
            if(!newPassword.equals(repeatPassword)){
                showAlert("The entered passwords do not match. Please double check that both the password and password repeat match");
                return;
            }
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Connecting...");
            progressDialog.show();
            AccountApi.getInstance().changePassword(resetEmail, newPassword, authCode, new AccountApi.ResponseCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    progressDialog.cancel();
                    // On 200 the success dialog can be closed only through its button, which
                    // returns to sign-in. 405 means an expired code and 402 a wrong one; codes
                    // other than these and -1 or 400 show nothing.
                    switch (code){
                        case 200:
                            new android.app.AlertDialog.Builder(LoginActivity.this)
                                    .setMessage("Password reset successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OK_Button), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            showLoginPage();
                                        }
                                    }).show();
                            break;
                        case -1:
                        case 400:
                            showAlert("No internet connection or the server is busying, please try again later.");
                            break;
                        case 405:
                            showAlert("Authentication code is timeout");
                            break;
                        case 402:
                            showAlert("Authentication code is error,Please check the mail");
                            break;
                    }
                }
            });
        }
    };
    /**
     * Runs the same email, length and match checks as the other forms, then calls addUser.
     */
    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(registerEmailInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(registerPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(registerVerifyPasswordInput.getWindowToken(), 0);
            final String email = registerEmailInput.getText().toString().trim();
            if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+")) {
                showAlert("The email format entered is not valid. Please use a valid email address");
                return;
            }
            final String password = registerPasswordInput.getText().toString().trim();
            final String verifyPassword = registerVerifyPasswordInput.getText().toString().trim();
            if(password.length() < 8){
                showAlert("Password is too short. Please use 8 characters or more");
                return;
            }
            if(!password.equals(verifyPassword)){
                showAlert("The entered passwords do not match. Please double check that both the password and password repeat match");
                return;
            }
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Connecting...");
            progressDialog.show();
            AccountApi.getInstance().addUser(email,password,new AccountApi.ResponseCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    progressDialog.cancel();
                    // Shows the raw response code as a toast, only in debug mode.
                    if(debugMode) {
                        Toast.makeText(getApplicationContext(), "REG请求返回: " + Integer.toString(code), Toast.LENGTH_SHORT).show();
                    }
                    // 200 is handled like a successful login: credentials are saved and the
                    // activity finishes with 10001. 300 means the address is already taken, and
                    // confirming the dialog goes back to sign-in.
                    switch (code) {
                        case 200:
                            preferences.edit().putString("user", email).commit();
                            preferences.edit().putString("pass", password).commit();
                            preferences.edit().putInt("skip", 0).commit();
                            appGlobal.setAccountAndPassword(email, password);
                            Intent intent = new Intent();
                            setResult(10001, intent);
                            finish();
                            break;
                        case -1:
                        case 400:
                            showAlert("No internet connection or The server is busy, try again later.");
                            break;
                        case 300:
                            new android.app.AlertDialog.Builder(LoginActivity.this)
                                    .setMessage("A user with this email already exists.")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OK_Button), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            showLoginPage();
                                        }
                                    }).show();
                            break;
                    }
                }
            });
        }
    };
    /**
     * Shows a non-cancelable dialog whose OK button only dismisses it. Callers return right after
     * it, so the current page stays as it is for correction.
     */
    public void showAlert(String text){
        new android.app.AlertDialog.Builder(this)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK_Button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                }).show();

    }
}
