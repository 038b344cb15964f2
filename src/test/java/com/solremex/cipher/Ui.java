package com.solremex.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// What a person does on the screens, for the tests
final class Ui {
	/**
	 * P = 1000000007 is prime; A*B = 80779853376 still fits a long.
	 */
	static final long P = 1000000007L, G = 5, A = 123456, B = 654321;

	static long power(long base, long exponent) {
		// BigInteger keeps G^e exact; the result is below P, so longValue loses nothing.
		return BigInteger.valueOf(base).modPow(BigInteger.valueOf(exponent), BigInteger.valueOf(P)).longValue();
	}

	/**
	 * Takes any object, so longs go in as their decimal text.
	 */
	static void type(Activity activity, int id, Object text) {
		((EditText) activity.findViewById(id)).setText(String.valueOf(text));
	}

	static void press(Activity activity, int id) {
		// performClick is false for a view with no click listener, so a button with no handler
		// fails here.
		assertTrue(activity.findViewById(id).performClick());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// The activity that the given one started last, created as the app would be
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		return started(from, type).get();
	}

	// The same, with its controller, for a test that takes it through its life
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Each call takes the next started intent off the queue, so a second call sees the one
		// after.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	// The text that a share button hands to the chooser
	static String shared(Activity activity) {
		// The share buttons wrap their send intent in a chooser; the text compared is the wrapped
		// one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	// Runs the main looper until the view shows the given text (the prime check posts to it)
	static void idleUntil(Activity activity, int id, String part) throws InterruptedException {
		// Waits up to 60 s; the sleep lets the checking thread work, and idle delivers what it
		// posted.
		long end = System.currentTimeMillis() + 60000;
		while (!text(activity, id).contains(part)) {
			if (System.currentTimeMillis() > end)
				fail("never shown: " + part + ", shown: " + text(activity, id));
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// The screen that a button of a newly started MainActivity opens
	static <T extends Activity> T fromMain(int button, Class<T> type) {
		MainActivity main = main();
		press(main, button);
		return opened(main, type);
	}

	// The Encryption screen opened from the start, with the key made from P, G and A
	static EncryptionActivity encryptionWithKey() throws InterruptedException {
		EncryptionActivity encryption = fromMain(R.id.encryptionButton, EncryptionActivity.class);
		type(encryption, R.id.editText1, P);
		// The first number must show as prime before the second is checked.
		press(encryption, R.id.checkFirstButton);
		idleUntil(encryption, R.id.textView1, "This is a prime number, will do");
		type(encryption, R.id.editText2, G);
		press(encryption, R.id.checkSecondButton);
		type(encryption, R.id.editText3, A);
		press(encryption, R.id.checkThirdButton);
		press(encryption, R.id.generateButton);
		return encryption;
	}

	// The Decryption screen opened from the start, given the public key (P, G, g^A) and B
	static DecryptionActivity decryptionWithKey() {
		return giveKey(fromMain(R.id.decryptionButton, DecryptionActivity.class));
	}

	static DecryptionActivity giveKey(DecryptionActivity decryption) {
		type(decryption, R.id.editText1, P);
		type(decryption, R.id.editText2, G);
		type(decryption, R.id.editText3, power(G, A));
		type(decryption, R.id.editText4, B);
		press(decryption, R.id.generateButton);
		return decryption;
	}
}
