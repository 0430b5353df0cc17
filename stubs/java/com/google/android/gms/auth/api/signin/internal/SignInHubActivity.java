/*
 * Stand-in for the Google sign-in / consent screen of Google Play services
 * (com.google.android.gms.auth.api.signin.internal.SignInHubActivity; no package registry serves
 * it). It shows the scopes asked for, takes the Google account's e-mail address, and on "Allow"
 * stores the account with the scopes granted and finishes with RESULT_OK; "Deny" or back finishes
 * with RESULT_CANCELED. Views: android.R.id.message (request), android.R.id.edit (e-mail),
 * android.R.id.button1 (Allow), android.R.id.button2 (Deny).
 * Needs a manifest entry: <activity android:name="com.google.android.gms.auth.api.signin.internal.SignInHubActivity"
 * android:exported="false" />.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.scopes";
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.api.signin.accountEmail";
    /** Result extra: the e-mail of the account that granted the scopes. */
    public static final String EXTRA_SIGNED_IN_EMAIL = "googleSignInAccountEmail";

    private ArrayList<String> scopes;
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        String email = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);
        GoogleSignInAccount saved = Storage.getInstance(this).getSavedDefaultGoogleSignInAccount();
        if (email == null && saved != null) {
            email = saved.getEmail();
        }

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        StringBuilder text = new StringBuilder("Sign in with Google (stand-in)\n")
                .append(getCallingPackageName()).append(" asks for:");
        for (String scope : scopes) {
            text.append('\n').append(scope);
        }
        message.setText(text);
        root.addView(message);

        emailEdit = new EditText(this);
        emailEdit.setId(android.R.id.edit);
        emailEdit.setHint("Google account e-mail");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (email != null) {
            emailEdit.setText(email);
        }
        root.addView(emailEdit);

        Button allow = new Button(this);
        allow.setId(android.R.id.button1);
        allow.setText("Allow");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allow();
            }
        });
        root.addView(allow);

        Button deny = new Button(this);
        deny.setId(android.R.id.button2);
        deny.setText("Deny");
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(deny);

        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    private String getCallingPackageName() {
        String caller = getCallingPackage();
        return caller != null ? caller : getPackageName();
    }

    private void allow() {
        String email = emailEdit.getText().toString().trim();
        // Any non-empty text containing "@" is accepted and signed in without checking that such a
        // Google account exists, whereas Play services signs in only accounts known to Google.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            emailEdit.setError("Enter the e-mail address of a Google account");
            return;
        }
        Storage storage = Storage.getInstance(this);
        Set<String> granted = new LinkedHashSet<>();
        GoogleSignInAccount saved = storage.getSavedDefaultGoogleSignInAccount();
        if (saved != null && email.equalsIgnoreCase(saved.getEmail())) {
            granted.addAll(saved.getGrantedScopes());
        }
        granted.addAll(scopes);
        storage.saveDefaultGoogleSignInAccount(new GoogleSignInAccount(email, granted));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIGNED_IN_EMAIL, email));
        finish();
    }
}
