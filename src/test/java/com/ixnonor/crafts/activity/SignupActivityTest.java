/*
 * Takes SignupActivity's form through three submissions in one test. An invalid one must show
 * field errors and a failure toast. A valid one sent while Ion's secure traffic goes to an
 * unreachable proxy must fail and keep the form. The same form, sent again without the proxy, must
 * finish the activity and leave a record in target/signups.jsonl.
 */
package com.ixnonor.crafts.activity;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnonor.crafts.AppHost;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Test
    public void badFormShowsFieldErrorsAFailedPostKeepsTheFormAndAGoodOneIsPostedAndCloses() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText email = signup.findViewById(R.id.input_email);
        EditText userName = signup.findViewById(R.id.user_name);
        // No @ sign, so the email check fails, and the user name is left empty so both field
        // errors appear at once.
        email.setText("ann.example.com");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals("enter a valid email address", email.getError().toString());
        assertEquals("Cannot be empty", userName.getError().toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());

        // nanoTime makes the address unique, so the record found later belongs to this run even if
        // the file holds older lines.
        String address = "ann" + System.nanoTime() + "@example.com";
        email.setText(address);
        userName.setText("Fiddle tunes");
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(true);
        // Nothing is expected to listen on port 1 of localhost, so the secure post fails.
        Ion.getDefault(signup).configure().proxySecure("127.0.0.1", 1); // the server can't be reached
        try {
            ShadowToast.reset();
            signup.findViewById(R.id.btn_signup).performClick();
            // The button is expected to be disabled while the request runs, so waiting for it to
            // be enabled again waits for the failure.
            AppHost.waitFor(() -> signup.findViewById(R.id.btn_signup).isEnabled(), 30);
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            assertFalse(signup.isFinishing());
        } finally {
            // Cleared in finally so a failed assertion cannot leave the proxy on the shared
            // default Ion instance.
            Ion.getDefault(signup).configure().disableSecureProxy();
        }
        signup.findViewById(R.id.btn_signup).performClick();
        AppHost.waitFor(signup::isFinishing, 30);

        List<String> records = Files.readAllLines(Path.of("target/signups.jsonl"));
        // orElseThrow fails the test when no line carries this run's address.
        String record = records.stream().filter(line -> line.contains(address)).findFirst().orElseThrow();
        for (String field : new String[]{"\"action\":\"signup\"", "\"categoryRequest\":\"Fiddle tunes\"", "\"newsletter\":\"1\"",
                "\"appname\":\"" + signup.getPackageName() + "\""}) {
            assertTrue(record, record.contains(field));
        }
    }
}
