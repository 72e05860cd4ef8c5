/*
 * Lets the user browse two lists of sounds, hear each one, and store one per list as a default,
 * buying paid entries through in-app billing first. Each list is a set of parallel arrays (raw
 * ids, names, purchase flags, SKUs) read at one cursor, which the next and back buttons move with
 * wrap-around. Every move plays the sound through a notification and sets the select button to a
 * choose or a buy icon. Choices and purchase flags are kept in the "sounds" SharedPreferences, and
 * onCreate reads them back to rebuild the flags. onCreate must create mHelper before
 * onActivityResult can pass purchase results to it.
 */
package com.lanrelio.ron.lanrelio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lanrelio.ron.lanrelio.util.IabHelper;
import com.lanrelio.ron.lanrelio.util.IabResult;
import com.lanrelio.ron.lanrelio.util.Purchase;
import com.tappx.TAPPXAdBanner;

public class MainActivity extends ActionBarActivity {

    /**
     * Raw ids for the first list, kept in step with soundNames, purchased and purchaseSkus; the
     * last slot, 0, belongs to the "OFF" entry.
     */
    int[] soundRawIds;
    int[] soundRawIds2;
    /**
     * True where an entry may be chosen without buying. Free entries are hard-coded true, and paid
     * ones are read from preferences whose keys match the SKU written after a purchase.
     */
    boolean[] purchased;
    boolean[] purchased2;
    String[] soundNames;
    String[] soundNames2;
    String[] purchaseSkus;
    String[] purchaseSkus2;
    ImageButton SETButton;
    ImageButton SETButton2;
    ImageButton RotateButton1;
    ImageButton RotateButton2;
    IabHelper mHelper;
    SharedPreferences sharedpreferences;
    String TAG = "com.lanrelio.ron.lanrelio";
    /**
     * Lengths of the two lists; each must equal the length of its four parallel arrays, or the
     * wrap-around below reads past the end.
     */
    int count = 18;
    int count2 = 11;
    /**
     * Index of the entry shown in each list; the select handlers and playsound read it, so they
     * always act on the visible entry.
     */
    int pointer = 0;
    int pointer2 = 0;

    private final String TAPPX_KEY = "YOUR_TAPPX_KEY";
    private PublisherAdView adBanner = null;

    /**
     * The ad banner is paused, resumed and destroyed together with the activity, before the base
     * class handler runs.
     */
    @Override
    protected void onResume() {
        TAPPXAdBanner.Resume(adBanner);
        super.onResume();
    }

    @Override
    protected void onPause() {
        TAPPXAdBanner.Pause(adBanner);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TAPPXAdBanner.Destroy(adBanner);
        super.onDestroy();
    }

    /**
     * Wires the whole screen. It loads saved flags, builds the lists, starts the service, and then
     * attaches the click handlers that share pointer, pointer2 and one preferences editor.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppBrain.init(this);
        setContentView(R.layout.activity_main);
        adBanner = TAPPXAdBanner.ConfigureAndShowAtBottom(this, adBanner, TAPPX_KEY);

        sharedpreferences = getSharedPreferences("sounds", Context.MODE_PRIVATE);
        // One editor is created here and captured by every handler; each write is followed by
        // apply(), so changes are saved asynchronously.
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        soundRawIds = new int[]{R.raw.shoot, R.raw.car, R.raw.birds, R.raw.door, R.raw.byebye, R.raw.guitar,
                R.raw.magic, R.raw.laugh, R.raw.ufo, R.raw.gong, R.raw.tada, R.raw.iphone, R.raw.bubbles, R.raw.current, R.raw.blop, R.raw.flute, R.raw.tiger, 0};
        soundRawIds2 = new int[]{R.raw.fast, R.raw.tennis, R.raw.female_hello, R.raw.robot, R.raw.male_hello, R.raw.kid_hello, R.raw.tada, R.raw.birds, R.raw.door, R.raw.laugh, 0};
        // The keys are the SKUs of paid entries, so a purchase recorded under purchaseSkus[i]
        // shows up here on the next launch. The first six entries and the final OFF entry are
        // always true.
        purchased = new boolean[]{true, true, true, true, true, true, sharedpreferences.getBoolean("magic", false), sharedpreferences.getBoolean("worms", false), sharedpreferences.getBoolean("ufo", false), sharedpreferences.getBoolean("gong", false), sharedpreferences.getBoolean("tada", false), sharedpreferences.getBoolean("iphone", false), sharedpreferences.getBoolean("bubbles", false), sharedpreferences.getBoolean("current", false), sharedpreferences.getBoolean("blop", false), sharedpreferences.getBoolean("flute", false), sharedpreferences.getBoolean("tiger", false), true};
        // Shares the "tada" and "worms" keys with the first list, so buying either one in one list
        // also unlocks it in the other.
        purchased2 = new boolean[]{true, true, sharedpreferences.getBoolean("woman", false), sharedpreferences.getBoolean("robot", false), sharedpreferences.getBoolean("man", false), sharedpreferences.getBoolean("kid", false), sharedpreferences.getBoolean("tada", false), true, true, sharedpreferences.getBoolean("worms", false), true};
        soundNames = new String[]{"Whistle", "Car", "Birds", "Door", "Bye", "Guitar", "Magic", "Worms", "UFO", "Gong", "Tada!", "Iphone", "Bubble", "Current", "Blop", "Flute", "Tiger", "OFF"};
        soundNames2 = new String[]{"Fast", "Ball", "Woman", "Robot", "Man", "Kid", "Tada!", "Birds", "Door", "Worms", "OFF"};
        purchaseSkus = new String[]{"shoot", "car", "birds", "door", "bye", "Guitar", "magic", "worms", "ufo", "gong", "tada", "iphone", "bubbles", "current", "blop", "flute", "tiger", "OFF"};
        purchaseSkus2 = new String[]{"fast", "ball", "woman", "robot", "man", "kid", "tada", "birds", "door", "worms", "OFF"};
        CheckBox TriggerSound = (CheckBox) findViewById(R.id.triggersound);
        // The checkbox state is kept under "trigger1" and written back on every click.
        TriggerSound.setChecked(sharedpreferences.getBoolean("trigger1", false));
        TriggerSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("trigger1", ((CheckBox) v).isChecked());
                editor.apply();
            }
        });
        ImageButton btnext = (ImageButton) findViewById(R.id.next);
        ImageButton btback = (ImageButton) findViewById(R.id.back);
        ImageButton btnext2 = (ImageButton) findViewById(R.id.next2);
        ImageButton btback2 = (ImageButton) findViewById(R.id.back2);
        SETButton = (ImageButton) findViewById(R.id.select);
        SETButton2 = (ImageButton) findViewById(R.id.select2);
        RotateButton1 = (ImageButton) findViewById(R.id.rotate1);
        RotateButton2 = (ImageButton) findViewById(R.id.rotate);
        final TextView testsound = (TextView) findViewById(R.id.testsound);
        final TextView testsound2 = (TextView) findViewById(R.id.textsound2);
        testsound.setText(soundNames[0]);
        testsound2.setText(soundNames2[0]);
        // When trigger1 is unset, the system lock-screen sound setting is switched to 0. Any
        // exception from this write is ignored, so a device that refuses it keeps running with its
        // setting unchanged.
        if (!sharedpreferences.getBoolean("trigger1", false)) {
            try {
                android.provider.Settings.System.putInt(getContentResolver(), "lockscreen_sounds_enabled", 0);
            } catch (Exception e) {

            }
        }
        // The service is started each time the activity is created.
        Intent service = new Intent(this, AEScreenOnOffService.class);
        this.startService(service);

        // Both rotate buttons run the same flip, whichever side is showing.
        RotateButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        RotateButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        // Moves forward with wrap-around: with count 18, pointer 17 becomes 0, and anything lower
        // just increases by one. The new entry is then shown, played and given a choose or buy
        // icon.
        btnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointer < count - 1) {
                    pointer++;
                } else {
                    pointer = 0;
                }
                testsound.setText(soundNames[pointer]);
                playsound(1);
                if (purchased[pointer]) {
                    SETButton.setImageResource(R.drawable.choose);
                } else {
                    SETButton.setImageResource(R.drawable.buy);
                }
            }
        });
        // Moves back with wrap-around: pointer 0 becomes count - 1, which is 17, and the OFF entry
        // is reached this way.
        btback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointer <= 0) {
                    pointer = count - 1;
                } else {
                    pointer--;
                }
                testsound.setText(soundNames[pointer]);
                playsound(1);
                if (purchased[pointer]) {
                    SETButton.setImageResource(R.drawable.choose);
                } else {
                    SETButton.setImageResource(R.drawable.buy);
                }
            }
        });
        // Same as the first-list handlers, but for pointer2, count2 (11) and the second list's
        // arrays.
        btnext2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointer2 < count2 - 1) {
                    pointer2++;
                } else {
                    pointer2 = 0;
                }
                testsound2.setText(soundNames2[pointer2]);
                playsound(2);
                if (purchased2[pointer2]) {
                    SETButton2.setImageResource(R.drawable.choose);
                } else {
                    SETButton2.setImageResource(R.drawable.buy);
                }
            }
        });
        btback2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointer2 <= 0) {
                    pointer2 = count2 - 1;
                } else {
                    pointer2--;
                }
                testsound2.setText(soundNames2[pointer2]);
                playsound(2);
                if (purchased2[pointer2]) {
                    SETButton2.setImageResource(R.drawable.choose);
                } else {
                    SETButton2.setImageResource(R.drawable.buy);
                }
            }
        });


        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // mHelper is built and its setup started here; onActivityResult relies on it being
        // non-null.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
            }
        });
        // Shows an interstitial, then either stores a free or OFF choice under "default" or starts
        // a purchase for the current entry.
        SETButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppBrain.getAds().showInterstitial(MainActivity.this);
                final String soundName = soundNames[pointer];
                // The names are compared by reference. This matches because soundNames holds these
                // same string literals, which Java interns. Whistle, Car, Birds, Door, Bye and
                // Guitar are stored at once without billing.
                if ((soundName == "Whistle" || soundName == "Door" || soundName == "Birds" || soundName == "Guitar" || soundName == "Car" || soundName == "Bye")) {
                    Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_LONG).show();
                    editor.putInt("default", soundRawIds[pointer]);
                    editor.apply();
                } else if (soundName == "OFF") {
                    Toast.makeText(MainActivity.this, "Service Turned OFF", Toast.LENGTH_LONG).show();
                    editor.putInt("default", soundRawIds[pointer]);
                    editor.apply();
                } else {
                    try {
                        // The callback reads pointer when the result arrives, not when the flow
                        // starts, so it records whichever entry is selected at that moment.
                        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                                = new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result,
                                                              Purchase purchase) {
                                if (result.isFailure()) {
                                    Log.d(TAG, "Error purchasing: " + result);
                                    // A failure with response code 7 is handled like a success:
                                    // the default and the purchase flag are saved and the
                                    // in-memory flag is set. Every other failure is only logged.
                                    if (result.getResponse() == 7) {
                                        Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_SHORT).show();
                                        editor.putInt("default", soundRawIds[pointer]);
                                        editor.putBoolean(purchaseSkus[pointer], true);
                                        editor.apply();
                                        purchased[pointer] = true;
                                    }
                                    return;
                                } else if (purchase.getSku().equals(purchaseSkus[pointer])) {
                                    Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_SHORT).show();
                                    editor.putInt("default", soundRawIds[pointer]);
                                    editor.putBoolean(purchaseSkus[pointer], true);
                                    editor.apply();
                                    purchased[pointer] = true;
                                }
                            }
                        };
                        // Request code 10001 comes back through onActivityResult, which hands it
                        // to mHelper. If launching throws, the user only sees a retry toast.
                        mHelper.launchPurchaseFlow(MainActivity.this, purchaseSkus[pointer], 10001, mPurchaseFinishedListener);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Mirrors the first select handler for the second list, using the "default2" key and
        // pointer2.
        SETButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppBrain.getAds().showInterstitial(MainActivity.this);
                final String soundName = soundNames2[pointer2];
                // Fast, Ball, Birds and Door are the free entries here. Tada, Woman, Robot, Man,
                // Kid and Worms go through billing.
                if (soundName == "Fast" || soundName == "Ball" || soundName == "Birds" || soundName == "Door") {
                    Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_LONG).show();
                    editor.putInt("default2", soundRawIds2[pointer2]);
                    editor.apply();
                } else if (soundName == "OFF") {
                    Toast.makeText(MainActivity.this, "Service Turned OFF", Toast.LENGTH_LONG).show();
                    editor.putInt("default2", soundRawIds2[pointer2]);
                    editor.apply();
                } else {
                    try {
                        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                                = new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result,
                                                              Purchase purchase) {
                                if (result.isFailure()) {
                                    Log.d(TAG, "Error purchasing: " + result);
                                    if (result.getResponse() == 7) {
                                        Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_SHORT).show();
                                        editor.putInt("default2", soundRawIds2[pointer2]);
                                        editor.putBoolean(purchaseSkus2[pointer2], true);
                                        editor.apply();
                                        purchased2[pointer2] = true;
                                    }
                                    return;
                                } else if (purchase.getSku().equals(purchaseSkus2[pointer2])) {
                                    Toast.makeText(MainActivity.this, soundName + " sound set", Toast.LENGTH_SHORT).show();
                                    editor.putInt("default2", soundRawIds2[pointer2]);
                                    editor.putBoolean(purchaseSkus2[pointer2], true);
                                    editor.apply();
                                    purchased2[pointer2] = true;
                                }
                            }
                        };
                        mHelper.launchPurchaseFlow(MainActivity.this, purchaseSkus2[pointer2], 10001, mPurchaseFinishedListener);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sets the first select button's icon from the current entry's purchase flag, just as the
     * first-list navigation handlers do.
     */
    public void changepic() {
        if (purchased[pointer]) {
            SETButton.setImageResource(R.drawable.choose);
        } else {
            SETButton.setImageResource(R.drawable.buy);
        }
    }

    /**
     * The mask equals the flags, so only these four bits are set and other window flags stay as
     * they were. This lets the screen show over the lock screen and wake the display.
     */
    public void onAttachedToWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Plays the current entry of list 1 when chooise is 1, and of list 2 for any other value. The
     * sound is a notification built from the raw resource id in an android.resource URI, with
     * lights as its only default. Notification id 0 is reused, so each call replaces the one
     * before.
     */
    public void playsound(int chooise) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (chooise == 1) {
            notification.sound = Uri.parse("android.resource://com.lanrelio.ron.lanrelio/" + soundRawIds[pointer]);
        } else {
            notification.sound = Uri.parse("android.resource://com.lanrelio.ron.lanrelio/" + soundRawIds2[pointer2]);
        }
        nm.notify(0, notification);
    }

    /**
     * The settings item is consumed and does nothing; other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mHelper gets the result first; only results it does not handle reach the base class.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The interstitial is shown only when going back is closing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFinishing()) {
            AppBrain.getAds().showInterstitial(this);
        }
    }

    /**
     * Animates the root layout between the card face and card back. The direction is chosen by
     * whether the face view is currently GONE.
     */
    private void flipCard() {
        View rootLayout = findViewById(R.id.trigeroff);
        View cardFace = findViewById(R.id.main_activity_card_face);
        View cardBack = findViewById(R.id.main_activity_card_back);

        FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

        if (cardFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        rootLayout.startAnimation(flipAnimation);
    }
}
