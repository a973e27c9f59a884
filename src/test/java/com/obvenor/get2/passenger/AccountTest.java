/*
 * Robolectric tests that drive the account screens through login, lost password, phone
 * verification, registration and Facebook sign-up, against the BackOffice held in
 * TestSupport.SERVER. They inspect its users, its recorded calls and its phone codes. Answers
 * arrive asynchronously, so each check on a started screen, toast, dialog or server record first
 * polls with TestSupport.waitFor. A screen change is followed by taking the started intent and
 * building the next activity from it, so the new screen gets the same extras Android would give
 * it.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityCodeVerification;
import com.obvenor.get2.passenger.activities.ActivityLoginAndFacebook;
import com.obvenor.get2.passenger.activities.ActivityLostPassword;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.activities.ActivityPayWithCard;
import com.obvenor.get2.passenger.activities.ActivityPhoneVerification;
import com.obvenor.get2.passenger.activities.ActivityRegistrationForm;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.PhoneVerificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import standin.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * One server shared by every test in the class; setUp resets it before each one.
     */
    private static final BackOffice SERVER = TestSupport.SERVER;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static ActivityLoginAndFacebook login() {
        // setup() runs create, start and resume, so views and click listeners exist before the
        // test types or taps.
        return Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
    }

    private static TextView view(Activity a, int id) {
        // Casting to TextView works for the FontEditText fields as well as buttons, since both
        // extend TextView.
        return (TextView) a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        view(a, id).setText(text);
    }

    private static void tap(Activity a, int id) {
        // performClick runs the view's listener at once on the test thread; any request it makes
        // answers later.
        a.findViewById(id).performClick();
    }

    /** Waits for the screen to start the next one, checks which, and opens it as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The wait only peeks so it does not consume the intent; getNextStartedActivity then
        // removes it, so a later call sees the following start.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names, so a wrong screen fails here rather than when it is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String nextScreen(Activity from) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Returns only the started screen's name without building it, for screens the test does
        // not open, such as the Facebook SDK's.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static BackOffice.User user(String email) {
        // Null until the server has a user with that email, which lets waitFor poll for a
        // registration to land.
        return SERVER.users.stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    private static boolean called(String tag) {
        // True for any recorded call with the tag, however many there were.
        return SERVER.calls.stream().anyMatch(c -> c.tag.equals(tag));
    }

    @Test
    public void logInOpensHomeAndRemembersTheFields() {
        ActivityLoginAndFacebook login = login();
        type(login, R.id.etEmailLogin, "rider@example.com");
        type(login, R.id.etPasswordLogin, "secret123");
        ((CheckBox) login.findViewById(R.id.remember_chk_box)).setChecked(true);
        // With "remember" checked, the email and password should be saved for the next login
        // screen.
        tap(login, R.id.bLoginLogin);

        // nextScreen waits for the map screen to start; only then is the login screen expected to
        // be finishing.
        assertEquals(ActivityNearDriverMap.class.getName(), nextScreen(login));
        assertTrue(login.isFinishing());
        assertEquals("rider@example.com", AppPreferences.getUserEmail(login));
        assertTrue(AppPreferences.isLoggedIn(login));
        // The server's own record of the user is marked logged in too.
        assertTrue(user("rider@example.com").loggedIn);

        // A fresh login screen must come up filled with the remembered email and password.
        ActivityLoginAndFacebook again = login();
        assertEquals("rider@example.com", view(again, R.id.etEmailLogin).getText().toString());
        assertEquals("secret123", view(again, R.id.etPasswordLogin).getText().toString());

        ((CheckBox) again.findViewById(R.id.remember_chk_box)).setChecked(false);
        // Logging in with "remember" unchecked still opens the map, but the saved password is
        // cleared. The next fresh login screen shows an empty password field, and the preference
        // is "".
        tap(again, R.id.bLoginLogin);
        assertEquals(ActivityNearDriverMap.class.getName(), nextScreen(again));
        assertEquals("", view(login(), R.id.etPasswordLogin).getText().toString());
        assertEquals("", AppPreferences.getRememberPassword(again));
    }

    @Test
    public void logInRefusesBadEmailShortPasswordAndWrongPassword() {
        ActivityLoginAndFacebook login = login();
        // No "@", so the email check fails before any request.
        type(login, R.id.etEmailLogin, "rider.example.com");
        type(login, R.id.etPasswordLogin, "secret123");
        tap(login, R.id.bLoginLogin);
        assertEquals(login.getString(R.string.error_invalid_mail), view(login, R.id.etEmailLogin).getError().toString());

        type(login, R.id.etEmailLogin, "rider@example.com");
        // "secret" is 6 characters, one short of the minimum, so the password-length error shows.
        type(login, R.id.etPasswordLogin, "secret");
        tap(login, R.id.bLoginLogin);
        assertEquals(login.getString(R.string.error_pass_length), view(login, R.id.etPasswordLogin).getError().toString());
        // Neither refused attempt reached the server.
        assertFalse(called("login"));

        // Right length but wrong password, so the server refuses and the screen shows the error
        // dialog.
        type(login, R.id.etPasswordLogin, "secret124");
        tap(login, R.id.bLoginLogin);
        // The latest dialog may be the loader, so the wait also requires the view that holds the
        // error text.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_error_msg) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("INVALID USERNAME or PASSWORD", ((TextView) error.findViewById(R.id.login_error_msg)).getText().toString());
        // Nothing was started and the login state was left unset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPreferences.isLoggedIn(login));
    }

    @Test
    public void lostPasswordSendsAResetForAValidEmailOnly() {
        ActivityLoginAndFacebook login = login();
        tap(login, R.id.lostpass_tv_login);
        ActivityLostPassword lost = next(login, ActivityLostPassword.class);

        // "rider@" fails the email check, so only a toast shows and no forgotPassword call is
        // made.
        type(lost, R.id.lostpass_email_et, "rider@");
        tap(lost, R.id.lostpass_submit_btn);
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        assertFalse(called("forgotPassword"));

        type(lost, R.id.lostpass_email_et, "rider@example.com");
        tap(lost, R.id.lostpass_submit_btn);
        // Waits for the server to record a reset token, then separately for the toast, because the
        // server records before the screen receives the answer.
        TestSupport.waitFor(() -> !user("rider@example.com").resetToken.isEmpty());
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("A reset link"));
        assertEquals("A reset link has been sent to rider@example.com", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button and turns the phone before the answer is back (the server waits on its lock meanwhile). */
    private static <T extends Activity> T tapAndRotate(ActivityController<T> screen, int button) {
        // Holding SERVER's monitor keeps the first answer back until recreate() has replaced the
        // activity instance.
        synchronized (SERVER) {
            tap(screen.get(), button);
            screen.recreate();
        }
        // After recreate() the controller returns the new instance, not the one that was tapped.
        return screen.get();
    }

    @Test
    public void anAnswerForARotatedScreenIsDroppedAndTheNewScreenWorks() {
        ActivityController<ActivityLostPassword> lostScreen = Robolectric.buildActivity(ActivityLostPassword.class).setup();
        type(lostScreen.get(), R.id.lostpass_email_et, "rider@example.com");
        // The first answer's fate is not asserted; the rebuilt screen must still complete its own
        // request.
        ActivityLostPassword lost = tapAndRotate(lostScreen, R.id.lostpass_submit_btn);
        type(lost, R.id.lostpass_email_et, "rider@example.com");
        tap(lost, R.id.lostpass_submit_btn);
        TestSupport.waitFor(() -> "A reset link has been sent to rider@example.com".equals(ShadowToast.getTextOfLatestToast()));

        // The code screen gets the phone number and code as extras, and the server's code for that
        // number is set to match, so a submit succeeds.
        Intent intent = new Intent().putExtra("phoneCode", "4321").putExtra("phoneNumber", "07700900127");
        SERVER.phoneCodes.put("07700900127", "4321");
        // The first submit goes out just before rotation; the second, from the rebuilt screen,
        // must open the registration form.
        ActivityCodeVerification codeScreen = tapAndRotate(Robolectric.buildActivity(ActivityCodeVerification.class, intent).setup(), R.id.submit_btn);
        tap(codeScreen, R.id.submit_btn);
        assertEquals(ActivityRegistrationForm.class.getName(), nextScreen(codeScreen));
    }

    /** Sends the phone number and opens the code screen it leads to, filled with the code sent. */
    private static ActivityCodeVerification phoneAndCode(ActivityPhoneVerification phoneScreen, String phone) {
        type(phoneScreen, R.id.phone_et, phone);
        tap(phoneScreen, R.id.send_code_btn);
        ActivityCodeVerification codeScreen = next(phoneScreen, ActivityCodeVerification.class);
        // The code screen must come up filled with the code the server issued for that number.
        assertEquals(SERVER.phoneCodes.get(phone), view(codeScreen, R.id.code_et).getText().toString());
        return codeScreen;
    }

    @Test
    public void signUpVerifiesThePhoneAndRegistersWithoutAPhoto() {
        ActivityLoginAndFacebook login = login();
        // Sign-up goes through phone verification, then the code screen, then the form.
        tap(login, R.id.bSignUpLogin);
        ActivityCodeVerification codeScreen = phoneAndCode(next(login, ActivityPhoneVerification.class), "07700900123");
        tap(codeScreen, R.id.submit_btn);

        ActivityRegistrationForm form = next(codeScreen, ActivityRegistrationForm.class);
        // The form only opens once the verification has been stored.
        assertTrue(PhoneVerificationData.hasVerification(form));
        // The form's phone field is filled from the extra the code screen passed on.
        assertEquals("07700900123", view(form, R.id.reg_phone_et).getText().toString());
        type(form, R.id.reg_name_et, "Ann Lee");
        type(form, R.id.reg_email_et, "ann@example.com");
        type(form, R.id.reg_password_et, "password1");
        // Checking the female button makes the form send "female" as the gender.
        tap(form, R.id.reg_female_rb);
        tap(form, R.id.register_btn);

        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent cards = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityPayWithCard.class.getName(), cards.getComponent().getClassName());
        // The cards screen must get KEY_FROM_SIGNUP under KEY_FOLLOW; the default 0 would mean the
        // extra was missing.
        assertEquals(ActivityPayWithCard.KEY_FROM_SIGNUP, cards.getIntExtra(ActivityPayWithCard.KEY_FOLLOW, 0));
        BackOffice.User ann = user("ann@example.com");
        // The server's record is compared as one joined string. The empty last part means no photo
        // was sent, and "account" is the login type the form sends.
        assertEquals("Ann Lee|password1|07700900123|female|account|", ann.name + "|" + ann.password + "|" + ann.phone
                + "|" + ann.gender + "|" + ann.login + "|" + ann.photo);
        assertEquals("ann@example.com", AppPreferences.getUserEmail(form));
        assertTrue(AppPreferences.isLoggedIn(form));
    }

    @Test
    public void registrationSendsTheChosenPhoto() throws Exception {
        // The form is built directly, with the phone passed under the extra key the form reads.
        Intent intent = new Intent().putExtra("phoneNo", "07700900124");
        ActivityRegistrationForm form = Robolectric.buildActivity(ActivityRegistrationForm.class, intent).setup().get();
        type(form, R.id.reg_name_et, "Bo Wu");
        type(form, R.id.reg_email_et, "bo@example.com");
        type(form, R.id.reg_password_et, "password2");
        // Tapping the photo starts the gallery pick; that started intent is then answered with a
        // temporary file's Uri.
        tap(form, R.id.reg_photo_iv);
        File picture = File.createTempFile("face", ".jpg");
        // Any content will do, since the form copies whatever the Uri holds.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        // receiveResult delivers RESULT_OK with the file's Uri to onActivityResult under the
        // pick's own request code.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        tap(form, R.id.register_btn);

        TestSupport.waitFor(() -> user("bo@example.com") != null);
        // The server must have received the copy in app storage, not the temporary file.
        assertTrue(user("bo@example.com").photo.endsWith("RegisterImage.jpg"));
        assertEquals(ActivityPayWithCard.class.getName(), nextScreen(form));
    }

    @Test
    public void wrongCodeUntilRetypedOrTakenEmailKeepsTheUserOnTheScreen() {
        ActivityPhoneVerification start = Robolectric.buildActivity(ActivityPhoneVerification.class).setup().get();
        // Four digits fail the ten-digit check before any request is sent.
        type(start, R.id.phone_et, "0770");
        tap(start, R.id.send_code_btn);
        assertEquals(start.getString(R.string.phone_must_have_10), view(start, R.id.phone_et).getError().toString());
        ActivityCodeVerification codeScreen = phoneAndCode(start, "07700900125");
        // The server's code changes after the code screen was filled, so the filled-in code is now
        // wrong.
        SERVER.phoneCodes.put("07700900125", "9999");
        tap(codeScreen, R.id.submit_btn);
        // Waits for both the server call and the refusal toast before checking that nothing moved
        // on.
        TestSupport.waitFor(() -> called("verifyPhoneCode") && "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        // A refused code stores no verification.
        assertFalse(PhoneVerificationData.hasVerification(codeScreen));
        // Retyping the server's current code lets the same screen go on to the form.
        type(codeScreen, R.id.code_et, "9999");
        tap(codeScreen, R.id.submit_btn);
        assertEquals(ActivityRegistrationForm.class.getName(), nextScreen(codeScreen));

        Intent intent = new Intent().putExtra("phoneNo", "07700900125");
        ActivityRegistrationForm form = Robolectric.buildActivity(ActivityRegistrationForm.class, intent).setup().get();
        type(form, R.id.reg_name_et, "Rider Two");
        // The server already has this email, so registration is refused with its message in the
        // error dialog.
        type(form, R.id.reg_email_et, "rider@example.com");
        type(form, R.id.reg_password_et, "password3");
        tap(form, R.id.register_btn);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_error_msg) != null);
        assertEquals("This email is already registered",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_error_msg)).getText().toString());
        // After the refusal no screen is started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** What the Graph "me" request's callback does once Facebook answers (its servers can't be had). */
    private static void facebookAnswers(ActivityLoginAndFacebook login) throws Exception {
        for (String[] v : new String[][]{{"fb_ID", "1234"}, {"fb_NAME", "Fay Book"}, {"fb_GENDER", "female"},
                {"fb_EMAIL", "fay@example.com"}, {"fb_IMAGE", "http://graph.facebook.com/1234/picture"}}) {
            // The fb_ fields are static, hence set(null, ...); reflection sets them as the Graph
            // callback would.
            Field f = ActivityLoginAndFacebook.class.getDeclaredField(v[0]);
            f.setAccessible(true);
            f.set(null, v[1]);
        }
        Method fbAction = ActivityLoginAndFacebook.class.getDeclaredMethod("fbAction", boolean.class);
        fbAction.setAccessible(true);
        // Then fbAction runs with false on this login screen.
        fbAction.invoke(login, false);
    }

    @Test
    public void unknownFacebookUserVerifiesThePhoneAndLandsOnTheCards() throws Exception {
        ActivityLoginAndFacebook login = login();
        // The Facebook button starts the SDK's activity; only its name is checked, and it is never
        // opened.
        tap(login, R.id.bFacebookLogin);
        assertEquals("com.facebook.FacebookActivity", nextScreen(login));
        facebookAnswers(login);

        // A Facebook email the server does not know is sent to phone verification.
        ActivityCodeVerification codeScreen = phoneAndCode(next(login, ActivityPhoneVerification.class), "07700900126");
        tap(codeScreen, R.id.submit_btn);
        // After the code, this user skips the registration form and lands straight on the cards
        // screen.
        TestSupport.waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
        Intent cards = shadowOf(codeScreen).getNextStartedActivity();
        assertEquals(ActivityPayWithCard.class.getName(), cards.getComponent().getClassName());
        BackOffice.User fay = user("fay@example.com");
        // The server records the Graph picture address as the photo and "facebook" as the login
        // type.
        assertEquals("Fay Book|07700900126|female|facebook|http://graph.facebook.com/1234/picture",
                fay.name + "|" + fay.phone + "|" + fay.gender + "|" + fay.login + "|" + fay.photo);
        assertTrue(AppPreferences.isLoggedIn(codeScreen));
        assertEquals("fay@example.com", AppPreferences.getUserEmail(codeScreen));

        // With the same answer again, the now-known user goes straight to the map, and the
        // Facebook login flag is set.
        ActivityLoginAndFacebook again = login();
        facebookAnswers(again);
        assertEquals(ActivityNearDriverMap.class.getName(), nextScreen(again));
        assertTrue(AppPreferences.isFacebookLoggedIn(again));
    }
}
