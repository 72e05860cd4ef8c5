/*
 * Drives MainActivity only through clicks on its views, then checks what it leaves behind: texts,
 * button images, the "sounds" preferences, toasts, the notification that plays a preview, the
 * started service and the system lock-sound setting. Billing goes through a PlayStoreStandIn
 * registered for the Play Store binding, optionally answering every buy request with a given
 * bundle. This lets each purchase path run without the store.
 */
package com.lanrelio.ron.lanrelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    SharedPreferences prefs;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("sounds", Context.MODE_PRIVATE);
    }

    void start() {
        // Each call builds a fresh activity; the restart tests call it twice, and preferences and
        // settings written by the first activity remain.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
        // Runs whatever the clicks posted to the main thread before assertions read the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int image(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The raw id of the sound last played, 0 for none. */
    int played() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).size() == 0 ? 0 : Integer.parseInt(
                shadowOf(nm).getNotification(0).sound.toString().replace("android.resource://com.lanrelio.ron.lanrelio/", ""));
    }

    int lockSounds() throws Exception {
        // getInt without a default throws SettingNotFoundException if the activity never wrote the
        // setting.
        return Settings.System.getInt(app.getContentResolver(), "lockscreen_sounds_enabled");
    }

    /** Binds the billing stand-in; with an answer, a store of the tests' own that gives it to every purchase. */
    void billing(final Bundle answer) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"),
                answer == null ? new PlayStoreStandIn() : new PlayStoreStandIn() {
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        return answer;
                    }
                });
    }

    @Test
    public void startShowsFirstSoundsStartsServiceAndTurnsSystemLockSoundOff() throws Exception {
        // Set to 1 first, so a 0 read afterwards can only have been written by the activity.
        Settings.System.putInt(app.getContentResolver(), "lockscreen_sounds_enabled", 1);
        start();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Whistle", text(R.id.testsound));
        assertEquals("Fast", text(R.id.textsound2));
        assertEquals(AEScreenOnOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0, lockSounds());
    }

    @Test
    public void browsingLockSoundsWrapsPreviewsAndShowsSetOrBuy() {
        start();
        // Back from Whistle shows OFF and two steps on show Car, so the lock list runs OFF,
        // Whistle, Car; five more steps reach Magic, whose select button shows buy instead of
        // choose.
        click(R.id.back, 1);
        assertEquals("OFF", text(R.id.testsound));
        click(R.id.next, 2);
        assertEquals("Car", text(R.id.testsound));
        assertEquals(R.raw.car, played());
        assertEquals(R.drawable.choose, image(R.id.select));
        click(R.id.next, 5);
        assertEquals("Magic", text(R.id.testsound));
        assertEquals(R.drawable.buy, image(R.id.select));
    }

    @Test
    public void browsingUnlockSoundsWrapsPreviewsAndShowsSetOrBuy() {
        start();
        click(R.id.back2, 1);
        assertEquals("OFF", text(R.id.textsound2));
        click(R.id.next2, 2);
        assertEquals("Ball", text(R.id.textsound2));
        assertEquals(R.raw.tennis, played());
        click(R.id.next2, 1);
        assertEquals(R.drawable.buy, image(R.id.select2));
    }

    @Test
    public void setOnFreeLockSoundStoresItAndOffStoresZero() {
        start();
        // Select on a free sound stores its raw id under "default"; OFF, two steps back from Car,
        // stores 0, which the service treats as silent.
        click(R.id.next, 1);
        click(R.id.select, 1);
        assertEquals("Car sound set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.car, prefs.getInt("default", -1));
        click(R.id.back, 2);
        click(R.id.select, 1);
        assertEquals("Service Turned OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("default", -1));
    }

    @Test
    public void setOnFreeUnlockSoundStoresItAndOffStoresZero() {
        start();
        // Three steps back from Fast pass OFF and wrap to Door; two steps on from Door wrap back
        // to OFF, so the last select stores 0.
        click(R.id.back2, 3);
        click(R.id.select2, 1);
        assertEquals("Door sound set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.door, prefs.getInt("default2", -1));
        click(R.id.next2, 2);
        click(R.id.select2, 1);
        assertEquals(0, prefs.getInt("default2", -1));
    }

    @Test
    public void unpaidAnswerOfTheStoreSetsNothing() {
        billing(null);
        start();
        // Six steps on from Whistle land on Magic, the paid lock sound, as in the purchase tests
        // below.
        click(R.id.next, 6);
        click(R.id.select, 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("default"));
        assertFalse(prefs.getBoolean("magic", false));
    }

    @Test
    public void alreadyOwnedSoundIsSetAndStaysBoughtAfterRestart() {
        Bundle owned = new Bundle();
        // 7 is Play's already-owned code; the sound is set at once, and after a restart its select
        // button shows choose instead of buy.
        owned.putInt("RESPONSE_CODE", 7);
        billing(owned);
        start();
        click(R.id.next2, 2);
        click(R.id.select2, 1);
        assertEquals("Woman sound set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.female_hello, prefs.getInt("default2", -1));
        start();
        click(R.id.next2, 2);
        assertEquals(R.drawable.choose, image(R.id.select2));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifySetsNothing() {
        Bundle buy = new Bundle();
        // A buy intent lets the flow reach the store screen; the result then arrives by hand with
        // request code 10001 and an arbitrary signature, so nothing may be stored.
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        billing(buy);
        start();
        click(R.id.next, 6);
        click(R.id.select, 1);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"magic\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbg=="));
        assertFalse(prefs.contains("default"));
        assertFalse(prefs.getBoolean("magic", false));
    }

    @Test
    public void buyingWithoutBillingToastsTryAgain() {
        // Without billing(), no service is registered for the bind, so setup fails and buying asks
        // the user to try again.
        start();
        click(R.id.next, 6);
        click(R.id.select, 1);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateButtonsFlipBetweenTheCards() {
        start();
        View face = activity.findViewById(R.id.main_activity_card_face);
        click(R.id.rotate1, 1);
        // A full second outlasts the 700 ms flip, so the half-way visibility swap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, face.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_activity_card_back).getVisibility());
        click(R.id.rotate, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, face.getVisibility());
    }

    @Test
    public void serviceSoundsTheChosenSoundsWhenTheScreenGoesOffAndOn() {
        start();
        // Sets Whistle for lock and Ball for unlock, whose raw ids are R.raw.shoot and
        // R.raw.tennis.
        click(R.id.select, 1);
        click(R.id.next2, 1);
        click(R.id.select2, 1);
        // Creating the service registers its receiver, so the broadcasts below reach it.
        Robolectric.buildService(AEScreenOnOffService.class).create();
        assertEquals(R.raw.shoot, screen(Intent.ACTION_SCREEN_OFF));
        assertEquals(R.raw.tennis, screen(Intent.ACTION_SCREEN_ON));
        click(R.id.back, 1);
        click(R.id.select, 1);
        assertEquals(0, screen(Intent.ACTION_SCREEN_OFF));
    }

    /** Sends a screen broadcast and answers the raw id of the sound it played, 0 for none. */
    int screen(String action) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications were cleared just before, so played answers 0 unless this broadcast posted
        // one.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return played();
    }

    @Test
    public void tickedTriggerBoxLeavesSystemLockSoundAlone() throws Exception {
        start();
        // The tick is remembered, so the second start, after the setting is put back to 1, must
        // leave it alone.
        click(R.id.triggersound, 1);
        Settings.System.putInt(app.getContentResolver(), "lockscreen_sounds_enabled", 1);
        start();
        assertEquals(1, lockSounds());
    }

    @Test
    public void backShowsInterstitialAndFinishes() {
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
