// Stand-in for FirebaseUI Auth's phone sign-in screen. Not the real library: no SMS check;
// signs the FirebaseAuth stand-in in with uid "ph" + the digits typed.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView prompt = new TextView(this);
        prompt.setText("أدخل رقم هاتفك");
        layout.addView(prompt);

        phoneEdit = new EditText(this);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneEdit);

        Button loginBtn = new Button(this);
        loginBtn.setText("دخول");
        loginBtn.setOnClickListener(v -> onLoginClick());
        layout.addView(loginBtn);

        setContentView(layout);
    }

    private void onLoginClick() {
        // Digits as typed (Arabic-Indic digits count as their ASCII values); other characters are dropped.
        StringBuilder digits = new StringBuilder();
        for (char c : phoneEdit.getText().toString().toCharArray()) {
            if (Character.isDigit(c))
                digits.append(Character.digit(c, 10));
        }
        if (digits.length() == 0) {
            phoneEdit.setError("أدخل رقم الهاتف");
            return;
        }
        FirebaseAuth.getInstance().signInWithUid("ph" + digits);
        // RESULT_OK is set with no result intent, whereas FirebaseUI returns its sign-in response
        // in the result data.
        setResult(RESULT_OK);
        finish();
    }
}
