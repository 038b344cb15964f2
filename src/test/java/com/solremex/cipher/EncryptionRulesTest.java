/*
 * Checks each refusal of the Encryption screen's steps, and that a refusal also takes back the
 * step it replaced, so the later steps keep refusing. The key is built in order: first a prime
 * check whose answer arrives later on the main looper, then the second number, the secret, key
 * generation and finally start with the received number. Each table pairs an input with the exact
 * prompt it must produce. After every row the next step is tried with a valid value, and it must
 * still ask for the earlier one.
 */
package com.solremex.cipher;

import static com.solremex.cipher.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The checks of the Encryption screen: each refusal, and what it keeps refusing after it
@RunWith(RobolectricTestRunner.class)
public class EncryptionRulesTest {
	private EncryptionActivity encryption;

	@Before
	public void openEncryption() {
		encryption = fromMain(R.id.encryptionButton, EncryptionActivity.class);
	}

	/**
	 * Types into a field, presses a button and returns the text of the message view, so one call
	 * both acts and reads the answer.
	 */
	private String check(int field, Object number, int button, int message) {
		type(encryption, field, number);
		press(encryption, button);
		return text(encryption, message);
	}

	/**
	 * The prime check answers later, so this runs the looper until the answer shows before any
	 * later step depends on it.
	 */
	private void checkPrime() throws InterruptedException {
		check(R.id.editText1, P, R.id.checkFirstButton, R.id.textView1);
		idleUntil(encryption, R.id.textView1, "This is a prime number, will do");
	}

	@Test
	public void firstNumberRefusesWhatIsNoOddPrimeAboveThree() throws InterruptedException {
		// The first number is accepted before the table, so each row shows that a refusal takes
		// back an acceptance already given.
		checkPrime();
		String[][] refused = {
				{ "", "\u2022 Write a prime number, but not 2 or 3, for better security use a big one:" },
				{ "1", "\u2022 Numbers less or equal with 1 cannot be prime numbers, try again:" },
				{ "2", "\u2022 This is a prime number but we don't want 2, try again:" },
				{ "3", "\u2022 This is a prime number but we don't want 3, try again:" },
				{ "9223372036854775714", "\u2022 This number is too big, try again a number less than 9223372036854775714:" },
				{ "1000000006", "\u2022 This isn't a prime number because 1000000006/2 = 500000003, try again:" },
				{ "1000000005", "\u2022 This isn't a prime number because 1000000005/3 = 333333335, try again:" } };
		for (String[] number : refused) {
			assertEquals(number[1], check(R.id.editText1, number[0], R.id.checkFirstButton, R.id.textView1));
			assertEquals("\u2022 Check the first number!",
					check(R.id.editText2, G, R.id.checkSecondButton, R.id.textView2));
		}
	}

	@Test
	public void primeCheckShowsItsProgressAndFindsADivisor() throws InterruptedException {
		// A one-element array lets the anonymous watcher record a result that the test can read
		// afterwards.
		final boolean[] progressShown = { false };
		((TextView) encryption.findViewById(R.id.textView1)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher sees every text change, so it catches the progress message even
				// though a later message replaces it.
				progressShown[0] |= s.toString().startsWith("\u2022 Calculating... ");
			}

			public void afterTextChanged(Editable s) {
			}
		});
		check(R.id.editText1, P, R.id.checkFirstButton, R.id.textView1); // a check still running when the next starts
		// 100160063 = 10007 × 10009, and the message awaited names the smaller factor; it must
		// come from this check even though the check of P started first.
		check(R.id.editText1, 10007L * 10009, R.id.checkFirstButton, R.id.textView1);
		idleUntil(encryption, R.id.textView1, "because 100160063/10007 = 10009, try again:");
		assertTrue(progressShown[0]);
		// The composite first number leaves the second step still refusing.
		assertEquals("\u2022 Check the first number!", check(R.id.editText2, G, R.id.checkSecondButton, R.id.textView2));
	}

	@Test
	public void secondNumberRefusesResiduesZeroAndOne() throws InterruptedException {
		checkPrime();
		String[][] refused = {
				{ "", "\u2022 Write another number, but not use 0 or 1 or a multiple of the first number:" },
				{ "9223372036854775808", "\u2022 This number is too big, try a number less than 9223372036854775807:" },
				{ String.valueOf(3 * P), "\u2022 This is a multiple of the first number or 0, try again:" },
				{ String.valueOf(P + 1), "\u2022 This number will make it easy to break the code, try again but not 0 or 1 or a multiple of the first number:" } };
		for (String[] number : refused) {
			assertEquals(number[1], check(R.id.editText2, number[0], R.id.checkSecondButton, R.id.textView2));
			assertEquals("\u2022 Check the second number!",
					check(R.id.editText3, A, R.id.checkThirdButton, R.id.textView3));
			// The generate button reports on textView4 without the bullet that the step prompts
			// use.
			assertEquals("Check the second number!", check(R.id.editText3, A, R.id.generateButton, R.id.textView4));
		}
	}

	@Test
	public void secretRefusesOneAndSecretsGivingOneOrTheBase() throws InterruptedException {
		checkPrime();
		check(R.id.editText2, G, R.id.checkSecondButton, R.id.textView2);
		String easy = "\u2022 This number will make it easy to break the code, try again a number greater than 1. If you still can't find a suitable number, try to change the second one:";
		String[][] refused = {
				{ "", "\u2022 Write the secret number you chose, it must be a number greater than 1:" },
				{ "1", "\u2022 This is not a number greater than 1, try again:" },
				{ String.valueOf(P - 1), easy }, { String.valueOf(P), easy } };
		for (String[] number : refused) {
			assertEquals(number[1], check(R.id.editText3, number[0], R.id.checkThirdButton, R.id.textView3));
			assertEquals("Check the third number!", check(R.id.editText3, A, R.id.generateButton, R.id.textView4));
		}
	}

	@Test
	public void startRefusesWithoutAKeyAndATooBigNumber() throws InterruptedException {
		// Before any step, generate asks for the first number and start opens nothing.
		assertEquals("Check the first number!", check(R.id.editText4, B, R.id.generateButton, R.id.textView4));
		press(encryption, R.id.startButton);
		assertNull(shadowOf(encryption).getNextStartedActivity());
		checkPrime();
		check(R.id.editText2, G, R.id.checkSecondButton, R.id.textView2);
		check(R.id.editText3, A, R.id.checkThirdButton, R.id.textView3);
		check(R.id.editText3, A, R.id.generateButton, R.id.textView4);
		// With a full key, a received number one past the largest long value is refused on
		// textView5, and again nothing is started.
		assertEquals("\u2022 This number is too big to be right:",
				check(R.id.editText4, "9223372036854775808", R.id.startButton, R.id.textView5));
		assertNull(shadowOf(encryption).getNextStartedActivity());
	}
}
