/*
 * Runs each job of the app end to end through its screens, using the Ui helpers to type, press and
 * follow started intents. The key flows check the exact public-key and share texts against values
 * computed here with power. One test encrypts on the Encryption side and decrypts on the
 * Decryption side to show both reach the same secret. The rest cover the menu items and up arrow
 * of each screen, the help and about texts with their links, and state that survives a recreated
 * activity and a restore from a saved Bundle after the static fields are cleared.
 */
package com.solremex.cipher;

import static com.solremex.cipher.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

// One test a job of the app, each started from MainActivity
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Test
	public void startShowsItsButtonsAndTheAdAndOpensEachScreen() {
		MainActivity main = main();
		// AdView's loadAd sets this placeholder text, so seeing it shows that the ad was loaded.
		assertEquals("Ad", text(main, R.id.adView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
		int[] buttons = { R.id.encryptionButton, R.id.decryptionButton, R.id.howToUseItButton, R.id.aboutButton };
		String[] labels = { "Encryption", "Decryption", "How to use it", "About" };
		Class<?>[] screens = { EncryptionActivity.class, DecryptionActivity.class, HowToUseItActivity.class,
				AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(labels[i], text(main, buttons[i]));
			press(main, buttons[i]);
			// opened takes the intent that the press just started, so each button's screen is
			// checked before the next press.
			opened(main, screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void encryptionMakesAndSharesThePublicKey() throws InterruptedException {
		EncryptionActivity encryption = encryptionWithKey();
		// The public key is the triple P, G and G^A mod P, shown in brackets but shared as three
		// labeled numbers.
		String key = "(" + P + ", " + G + ", " + power(G, A) + ")";
		assertEquals("Your public key is: " + key, text(encryption, R.id.textView4));
		press(encryption, R.id.shareButton);
		assertEquals("My public key is first: " + P + ", second: " + G + ", third: " + power(G, A),
				shared(encryption));
	}

	@Test
	public void encryptionStartsWithTheNumberReceived() throws InterruptedException {
		EncryptionActivity encryption = encryptionWithKey();
		// G^B mod P is the number the Decryption side shows as its public key.
		type(encryption, R.id.editText4, power(G, B));
		press(encryption, R.id.startButton);
		opened(encryption, EncryptionDecryptionActivity.class);
		// Both sides should reach G^(A·B) mod P; since P is prime the exponent can be reduced mod
		// P - 1, so A·B = 80779853376 becomes 779852896.
		assertEquals(power(G, A * B % (P - 1)), EncryptionActivity.sharedSecret);
	}

	@Test
	public void decryptionGivesThePublicKeyAndTheSharedSecret() {
		DecryptionActivity decryption = decryptionWithKey();
		assertEquals("Your public key is: " + power(G, B) + " give this number to the other.",
				text(decryption, R.id.textView5));
		// Generating from the received key already sets the shared secret, and it equals the value
		// the Encryption side computes.
		assertEquals(power(G, A * B % (P - 1)), DecryptionActivity.sharedSecret);
		press(decryption, R.id.shareButton);
		assertEquals("My public key is: " + power(G, B), shared(decryption));
		press(decryption, R.id.startButton);
		opened(decryption, EncryptionDecryptionActivity.class);
	}

	@Test
	public void textEncryptedOnOneSideDecryptsOnTheOther() throws InterruptedException {
		EncryptionActivity encryption = encryptionWithKey();
		type(encryption, R.id.editText4, power(G, B));
		press(encryption, R.id.startButton);
		EncryptionDecryptionActivity sender = opened(encryption, EncryptionDecryptionActivity.class);
		type(sender, R.id.editText1, "Meet me at 5pm, by the gate!");
		press(sender, R.id.encryptButton);
		String secret = text(sender, R.id.textView2);
		// The ciphertext must differ from the plain text, and share must hand over exactly what is
		// shown.
		assertNotEquals("Meet me at 5pm, by the gate!", secret);
		press(sender, R.id.shareButton);
		assertEquals(secret, shared(sender));

		// The receiving side is built separately from the same P, G, A and B, so it derives its
		// secret from its own inputs.
		DecryptionActivity decryption = decryptionWithKey();
		press(decryption, R.id.startButton);
		EncryptionDecryptionActivity receiver = opened(decryption, EncryptionDecryptionActivity.class);
		type(receiver, R.id.editText2, secret);
		press(receiver, R.id.decryptButton);
		assertEquals("Meet me at 5pm, by the gate!", text(receiver, R.id.textView4));
	}

	/**
	 * Checks that the text contains the phrase and that the view's first URL span points at an
	 * address containing the link part; other spans are not examined.
	 */
	private static void assertLinks(TextView view, String text, String link) {
		assertTrue(view.getText().toString().contains(text));
		URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
		assertTrue(spans.length > 0 && spans[0].getURL().contains(link));
	}

	@Test
	public void howToUseItShowsItsTextWithLinks() {
		HowToUseItActivity howTo = fromMain(R.id.howToUseItButton, HowToUseItActivity.class);
		assertLinks((TextView) howTo.findViewById(R.id.textView1), "Diffie-Hellman key exchange", "Public-key");
		assertLinks((TextView) howTo.findViewById(R.id.textView4), "Prime number is a natural number", "Prime_number");
	}

	@Test
	public void aboutShowsTheCreditsAndSharesTheInvitation() {
		AboutActivity about = fromMain(R.id.aboutButton, AboutActivity.class);
		assertLinks((TextView) about.findViewById(R.id.textView2), "Created by Alex Sample", "alexsample");
		assertLinks((TextView) about.findViewById(R.id.textView3), "Sampleworks.example", "sampleworks");
		press(about, R.id.shareButton);
		assertTrue(shared(about).startsWith("You have been invited to use Cipher"));
	}

	@Test
	public void menusOpenHowToUseItAndAboutAndTheUpArrowGoesBack() {
		Class<?>[] screens = { EncryptionActivity.class, DecryptionActivity.class,
				EncryptionDecryptionActivity.class, HowToUseItActivity.class, AboutActivity.class };
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			Menu menu = new RoboMenu(activity);
			assertTrue(activity.onCreateOptionsMenu(menu));
			// The How-to and About screens offer no How-to item, and About offers no About item to
			// itself.
			boolean hasHowTo = screen != HowToUseItActivity.class && screen != AboutActivity.class;
			assertEquals(hasHowTo, menu.findItem(R.id.howtouseit) != null);
			assertEquals(screen != AboutActivity.class, menu.findItem(R.id.about) != null);
			if (hasHowTo) {
				assertTrue(shadowOf(activity).clickMenuItem(R.id.howtouseit));
				// Each click must start the matching screen, which opened reads from the intent
				// queue.
				opened(activity, HowToUseItActivity.class);
			}
			if (screen != AboutActivity.class) {
				assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
				opened(activity, AboutActivity.class);
			}
			// Every screen shows the up arrow, and clicking home finishes the screen.
			assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void rotationKeepsTheRunningPrimeCheckAndTheMessages() throws InterruptedException {
		MainActivity main = main();
		press(main, R.id.encryptionButton);
		ActivityController<EncryptionActivity> controller = started(main, EncryptionActivity.class);
		EncryptionActivity before = controller.get();
		// Pressing check second before any first number leaves a refusal message that must survive
		// the recreate.
		press(before, R.id.checkSecondButton);
		type(before, R.id.editText1, P);
		press(before, R.id.checkFirstButton);
		// recreate destroys the activity while the prime check of P may still be running, and its
		// answer must still reach the new instance.
		EncryptionActivity after = controller.recreate().get();
		assertNotSame(before, after);
		assertEquals("\u2022 Check the first number!", text(after, R.id.textView2));
		idleUntil(after, R.id.textView1, "This is a prime number, will do");
		type(after, R.id.editText2, G);
		press(after, R.id.checkSecondButton);
		// The accepted first number survived as well, since the second number is now accepted.
		assertEquals("\u2022 This number will do:", text(after, R.id.textView2));


		press(main, R.id.decryptionButton);
		ActivityController<DecryptionActivity> decryption = started(main, DecryptionActivity.class);
		giveKey(decryption.get());
		// The Decryption screen keeps its prompts and public key across the recreate, so share and
		// start work without generating again.
		DecryptionActivity rotated = decryption.recreate().get();
		assertEquals("\u2022 This number will do:", text(rotated, R.id.textView4));
		press(rotated, R.id.shareButton);
		assertEquals("My public key is: " + power(G, B), shared(rotated));
		press(rotated, R.id.startButton);
		opened(rotated, EncryptionDecryptionActivity.class);
	}

	// Saves the screen's state, forgets what the process held and restores the screen from that state
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T restartedProcess(ActivityController<T> controller) {
		Bundle state = new Bundle();
		// The state is saved before stop and destroy, in the order Android uses when the process
		// may be killed.
		controller.pause().saveInstanceState(state).stop().destroy();
		// Clearing the static fields leaves the Bundle as the only carrier of state, as in a new
		// process.
		EncryptionActivity.sharedSecret = DecryptionActivity.sharedSecret = 0;
		MainActivity.encryptionSelected = false;
		EncryptionActivity.savedStatusMessage = EncryptionActivity.savedSecondMessage = null;
		EncryptionActivity.savedThirdMessage = EncryptionActivity.savedFourthMessage = null;
		DecryptionActivity.savedFirstPrompt = DecryptionActivity.savedSecondPrompt = null;
		DecryptionActivity.savedThirdPrompt = DecryptionActivity.savedSecretPrompt = null;
		// The screen is rebuilt from its old intent and given the saved Bundle.
		return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state)
				.get();
	}

	@Test
	public void screensRestoredAfterTheProcessRestartedKeepTheirNumbersAndKey() {
		MainActivity main = main();
		press(main, R.id.encryptionButton);
		ActivityController<EncryptionActivity> encryption = started(main, EncryptionActivity.class);
		type(encryption.get(), R.id.editText1, P);
		assertEquals(String.valueOf(P), text(restartedProcess(encryption), R.id.editText1));

		press(main, R.id.decryptionButton);
		ActivityController<DecryptionActivity> decryption = started(main, DecryptionActivity.class);
		giveKey(decryption.get());
		DecryptionActivity restored = restartedProcess(decryption);
		// Generate is pressed again after the restore, which recomputes the key from the restored
		// fields now that the shared secret field has been cleared.
		press(restored, R.id.generateButton);
		press(restored, R.id.startButton);
		ActivityController<EncryptionDecryptionActivity> screen = started(restored, EncryptionDecryptionActivity.class);
		type(screen.get(), R.id.editText1, "Meet me");
		press(screen.get(), R.id.encryptButton);
		String secret = text(screen.get(), R.id.textView2);
		EncryptionDecryptionActivity again = restartedProcess(screen);
		type(again, R.id.editText1, "Meet me");
		press(again, R.id.encryptButton);
		// The restored screen must encrypt the same text to the same result, so its secret has to
		// come back through the saved state.
		assertEquals(secret, text(again, R.id.textView2));
	}
}
