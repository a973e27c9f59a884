/*
 * Tests the saved-cards screen against the BackOffice's card list. Cards are added through a
 * card.io scan result, listed masked to their last four digits, and made default or deleted from a
 * long-press options dialog, while a single tap makes a card default only in narrow cases. Cards
 * are held on the server encrypted with Utils.encrypt256, and the screen decrypts them before
 * listing them. open builds the screen and shown polls its list rows; controller, screen and list
 * keep the screen under test between helper calls, so tests that build a new screen must reassign
 * them.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityPayWithCard;
import com.obvenor.get2.passenger.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import standin.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private static final BackOffice SERVER = TestSupport.SERVER;

    /**
     * Kept so a test can recreate the screen, as when the phone turns.
     */
    private ActivityController<ActivityPayWithCard> controller;
    private ActivityPayWithCard screen;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /** A card the rider saved before, stored as the app stores it. */
    /** Opens the cards screen from the home menu and waits until it shows the given number of cards. */
    private void open(int cards) {
        Intent intent = new Intent().putExtra(ActivityPayWithCard.KEY_FOLLOW, ActivityPayWithCard.KEY_FROM_DRAWER);
        controller = Robolectric.buildActivity(ActivityPayWithCard.class, intent).setup();
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.list);
        shown(cards);
    }

    /** Waits until the list shows that many rows, all decrypted, and returns their texts. */
    private List<String> shown(int rows) {
        List<String> texts = new ArrayList<>();
        // texts is rebuilt on each check, so only the final check's texts are returned.
        TestSupport.waitFor(() -> {
            texts.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
            // A row ending in a space is taken as not yet decrypted, so the wait goes on until the
            // row count matches and every row ends in its digits, such as two rows of masked
            // numbers when rows is 2.
            return list.getChildCount() == rows && texts.stream().noneMatch(t -> t.endsWith(" "));
        });
        return texts;
    }

    private boolean isDefaultShown(int row) {
        // isShown is true only when the icon and all its parents are visible.
        return list.getChildAt(row).findViewById(R.id.active_card_iv).isShown();
    }

    /** Taps "add card" and hands back what card.io would return for it. */
    private void addCard(int resultCode, Intent result) {
        screen.findViewById(R.id.pay_with_card_add_btn).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scan must be started asking card.io for both expiry and CVV.
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false));
        // The card.io activity is only created and finished, so its result can then be handed
        // straight back to the screen through receiveResult.
        Robolectric.buildActivity(CardIOActivity.class, scan).setup().get().finish();
        shadowOf(screen).receiveResult(scan, resultCode, result);
    }

    private void addCard(String number, int month, int year) {
        // The card is built with CVV 123 and no postal code or cardholder name.
        addCard(CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard(number, month, year, "123", null, null)));
    }

    private void optionsFor(int row, int button) {
        // The long-click listener is called directly with the row's view and position to open the
        // options dialog; in these tests profile_take_picture makes the card default and
        // profile_from_file deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void scannedAndTypedCardsAreSavedEncryptedAndListedMasked() throws Exception {
        open(0);
        addCard("4111111111111111", 12, 2030);
        shown(1);
        addCard("5555555555554444", 3, 2029);

        assertEquals(List.of("**** **** **** 1111", "**** **** **** 4444"), shown(2));
        // The card added last becomes default: row 1 shows the default icon and row 0 does not.
        assertTrue(isDefaultShown(1));
        assertFalse(isDefaultShown(0));
        // The stored card field decrypts to JSON with cardNum, expMn, expYr and type, and a number
        // starting with 4 is typed Visa.
        JSONObject first = new JSONObject(Utils.decrypt256(SERVER.cards.get(0).txtb_card));
        assertEquals("4111111111111111|12|2030|Visa", first.getString("cardNum") + "|" + first.getInt("expMn")
                + "|" + first.getInt("expYr") + "|" + first.getString("type"));
        assertEquals("Card added successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeTheSecondCardDefault() {
        // savedCard takes a card id, a number and the isDefault flag, here 1 for the first card
        // and 0 for the second.
        TestSupport.savedCard("101", "4111111111111111", "1");
        TestSupport.savedCard("102", "5555555555554444", "0");
        open(2);
        assertTrue(isDefaultShown(0));

        optionsFor(1, R.id.profile_take_picture);
        // Making a card default finishes the screen; the server then holds the flags swapped,
        // while the second card stays stored encrypted.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("Card updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("0|1", SERVER.cards.get(0).isDefault + "|" + SERVER.cards.get(1).isDefault);
        assertTrue(Utils.decrypt256(SERVER.cards.get(1).txtb_card).contains("5555555555554444"));
    }

    @Test
    public void deleteACard() {
        TestSupport.savedCard("101", "4111111111111111", "1");
        TestSupport.savedCard("102", "5555555555554444", "0");
        open(2);

        // Deleting the default first card leaves the other, which the server then marks default.
        optionsFor(0, R.id.profile_from_file);
        assertEquals(List.of("**** **** **** 4444"), shown(1));
        assertEquals("Card deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SERVER.cards.size());
        assertEquals("102|1", SERVER.cards.get(0).cardID + "|" + SERVER.cards.get(0).isDefault);
    }

    @Test
    public void aCancelledOrEmptyCardIoResultAddsNothing() {
        open(0);
        addCard(CardIOActivity.RESULT_ENTRY_CANCELED, null);
        assertEquals(screen.getString(R.string.scan_cancel), ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the next check see only the second result's toast.
        ShadowToast.reset();
        addCard(CardIOActivity.RESULT_SCAN_NOT_AVAILABLE, new Intent());
        assertEquals(screen.getString(R.string.scan_cancel), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> true);
        // Neither result may reach the server as an AddUserCard call.
        assertTrue(SERVER.calls.stream().noneMatch(c -> c.tag.equals("AddUserCard")));
        assertTrue(SERVER.cards.isEmpty());
    }

    @Test
    public void aTapMakesACardDefaultOnlyWhenItIsTheOnlyOne() {
        TestSupport.savedCard("101", "4111111111111111", "0");
        TestSupport.savedCard("102", "5555555555554444", "0");
        open(2);
        // With two cards, a tap neither finishes the screen nor sends updateUserCard.
        shadowOf(list).performItemClick(1);
        TestSupport.waitFor(() -> true);
        assertFalse(screen.isFinishing());
        assertTrue(SERVER.calls.stream().noneMatch(c -> c.tag.equals("updateUserCard")));

        // a stored card that is not the card JSON (number only) is not made default either
        SERVER.cards.get(1).txtb_card = Utils.encrypt256("5555555555554444");
        SERVER.cards.remove(0);
        // A new screen is built without the drawer extra and with one card left, whose stored
        // value is the bare number.
        screen = Robolectric.buildActivity(ActivityPayWithCard.class).setup().get();
        list = (ListView) screen.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        shadowOf(list).performItemClick(0);
        TestSupport.waitFor(() -> true);
        assertFalse(screen.isFinishing());

        // A card in the JSON form replaces it, so the only card is a proper one; tapping it
        // finishes the screen and makes it default.
        TestSupport.savedCard("103", "4111111111111111", "0");
        SERVER.cards.remove(0);
        open(1);
        shadowOf(list).performItemClick(0);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("1", SERVER.cards.get(0).isDefault);
    }

    @Test
    public void aLongPressOnTheOnlyCardOnlyOpensItsOptions() {
        TestSupport.savedCard("101", "4111111111111111", "0");
        open(1);
        View row = list.getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Each event is followed by a second of idling, longer than the long-press timeout, so
            // the press becomes a long click and the up must not also count as a tap.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 5, row.getTop() + 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.profile_take_picture) != null);
        assertFalse(screen.isFinishing());
        assertEquals("0", SERVER.cards.get(0).isDefault);
    }

    @Test
    public void aCardAddedAsTheScreenTurnsIsListedOnceItHasTurned() {
        open(0);
        addCard("4111111111111111", 12, 2030);
        // The phone turns once the server holds the card and before its answer is handled.
        long end = System.currentTimeMillis() + 10000;
        while (SERVER.cards.isEmpty() && System.currentTimeMillis() < end)
            Thread.onSpinWait();
        // recreate rebuilds the activity while the add request's answer may still be pending, so
        // the new screen has to list the card on its own.
        screen = controller.recreate().get();
        list = (ListView) screen.findViewById(R.id.list);
        assertEquals(List.of("**** **** **** 1111"), shown(1));
    }
}
