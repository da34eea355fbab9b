/*
 * Runs a signup screen. onCreate binds the form views and routes the button to submitSignup.
 * submitSignup gates on validateInputs, posts a form body asynchronously through Ion, and returns
 * at once. The Ion callback later re-enables the button and either reports failure or closes the
 * screen. The button's enabled state is shared between submitSignup, showLoginFailure and the
 * callback, and it marks whether a request is in flight.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import violin.learning.lessons.beginners.R;

/**
 * Collects the signup form, checks only email and user name, posts a signup request and closes the
 * screen once it has been answered.
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * Overwritten with the trimmed user name on every submit that passes validation.
     */
    String category;
    /**
     * Joined from the first and second name with one space, so "Ana" and "Lee" give "Ana Lee"; an
     * empty second name still leaves a trailing space.
     */
    String fullName;
    /**
     * Bound in onCreate, so none of the methods that read them may run before that.
     */
    EditText nameInput, secondNameInput,userNameInput,addressInput,emailInput,mobileInput,
            passwordInput,reEnterPasswordInput;


    Button signupButton;
    TextView loginLink;

    /**
     * Re-enables the button so the user can retry; it is shared by the validation failure path and
     * the request error path.
     */
    public void  showLoginFailure()
    {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }
    public void submitSignup()
    {
        // Validation runs before anything else, so an invalid form never reaches the network and
        // the button is never disabled.
        if (!validateInputs()) {
            showLoginFailure();
            return;
        }
        // Disabling the button blocks a second post while this one is in flight; the callback
        // turns it back on.
        signupButton.setEnabled(false);
        String name = nameInput.getText().toString().trim();
        String secondName = secondNameInput.getText().toString().trim();
        String userName = userNameInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String reEnterPassword = reEnterPasswordInput.getText().toString().trim();

        category = userName;
        fullName = name+" "+secondName;

        // Ion takes body parameters as a name mapped to a list of values, so each field here is
        // wrapped in a one-element list.
        Map<String, List<String>> params = new HashMap<>();
        params.put("action",Arrays.asList("signup"));
        params.put("email",Arrays.asList(email));
        params.put("categoryRequest",Arrays.asList(userName));
        // The checkbox is looked up on each submit rather than kept in a field; checked sends
        // newsletter "1", unchecked sends "0".
        CheckBox checkBoxVerify = findViewById(R.id.checkbox_verify);
        if(checkBoxVerify.isChecked())
            params.put("newsletter",Arrays.asList("1"));
        else
            params.put("newsletter",Arrays.asList("0"));
        params.put("appname",Arrays.asList(getPackageName()));


        // The call returns at once and the outcome arrives in onCompleted, so nothing after this
        // line in submitSignup waits for the server.
        Ion.with(getApplicationContext())
                .load("POST", "https://app-backend.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(params)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The button comes back whatever the outcome, and a failure here is only
                        // printed so the error check below still runs.
                        try {
                            signupButton.setEnabled(true);
                        }catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                        // A failed request keeps the form open so the user can try again.
                        if (e != null) {
                            showLoginFailure();
                            return;
                        }
                        // Any completed request closes the screen; the JSON result is never
                        // inspected, so a server-side rejection still finishes the activity.
                        try {
                            finish();
                        }catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Both checks always run, so both error markers are updated in one pass. For example, an empty
     * email with user name "bob" sets the email error, clears the user name error and returns
     * false. Only the user name is trimmed here, so an email with surrounding spaces fails the
     * pattern.
     */
    public boolean validateInputs()
    {
        boolean valid=true;
        String name = userNameInput.getText().toString().trim();
        String fname = nameInput.getText().toString();
        String lname = secondNameInput.getText().toString();
        String address = addressInput.getText().toString();
        String email = emailInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String pwd=passwordInput.getText().toString();
        String rpwd=reEnterPasswordInput.getText().toString();


        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            valid=false;
        } else {
            emailInput.setError(null);
        }

        if (name.isEmpty()) {
            userNameInput.setError("Cannot be empty");
            valid=false;
        } else {
            userNameInput.setError(null);
        }
        return valid;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The portrait lock is requested before super.onCreate and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userNameInput=findViewById(R.id.user_name);
        nameInput=findViewById(R.id.input_name);
        secondNameInput=findViewById(R.id.input_second_name);
        addressInput=findViewById(R.id.input_address);
        emailInput=findViewById(R.id.input_email);
        mobileInput=findViewById(R.id.input_mobile);
        passwordInput=findViewById(R.id.input_password);
        reEnterPasswordInput=findViewById(R.id.input_reEnterPassword);
        signupButton=findViewById(R.id.btn_signup);
        loginLink=findViewById(R.id.link_login);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

    }
}
