/*
 * Launches the login activity through its whole startup and checks that its title reads Login and
 * that the email, password, login, sign-up and Facebook controls are present.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityLoginAndFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appOpensOnItsLoginScreen() {
        // setup() runs create, start, post-create, resume and makes the view visible, so the
        // layout is fully inflated.
        ActivityLoginAndFacebook login = Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
        assertEquals("Login", ((TextView) login.findViewById(R.id.action_bar_tv)).getText().toString());
        assertNotNull(login.findViewById(R.id.etEmailLogin));
        assertNotNull(login.findViewById(R.id.etPasswordLogin));
        assertNotNull(login.findViewById(R.id.bLoginLogin));
        assertNotNull(login.findViewById(R.id.bSignUpLogin));
        assertNotNull(login.findViewById(R.id.bFacebookLogin));
    }
}
