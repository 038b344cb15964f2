/*
 * Checks that the Decryption screen refuses bad key inputs: a blank field, a number too big in any
 * of the four fields, a number not above zero, and a secret that gives a public key of one. Every
 * case starts from a screen that already has a valid key. assertRefused then checks that the
 * refusal cleared that key: no public key is shown, the shared text is empty and no screen is
 * started.
 */
package com.solremex.cipher;

import static com.solremex.cipher.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The checks of the Decryption screen: a refused key gives no public key and opens nothing
@RunWith(RobolectricTestRunner.class)
public class DecryptionRulesTest {
	private DecryptionActivity decryption;

	/**
	 * Giving the valid key first means each refusal must also wipe out the public key already
	 * shown, which a fresh screen would not prove.
	 */
	@Before
	public void giveAValidKeyFirst() {
		decryption = decryptionWithKey();
	}

	/**
	 * Share still opens a chooser, since shared() requires one, but the text it hands over must be
	 * empty; start must open nothing at all.
	 */
	private void assertRefused() {
		assertEquals("", text(decryption, R.id.textView5));
		press(decryption, R.id.shareButton);
		assertEquals("", shared(decryption));
		press(decryption, R.id.startButton);
		assertNull(shadowOf(decryption).getNextStartedActivity());
	}

	@Test
	public void blanksAreRefused() {
		// A blank secret gets its own prompt on its field, while a blank received number, below,
		// gets the general message on that same prompt.
		type(decryption, R.id.editText4, "");
		press(decryption, R.id.generateButton);
		assertEquals("\u2022 Write the secret number you chose, it must be a number greater than 0:",
				text(decryption, R.id.textView4));
		assertRefused();
		type(decryption, R.id.editText4, B);
		type(decryption, R.id.editText2, "");
		press(decryption, R.id.generateButton);
		assertEquals("\u2022 Fill all the blanks and try again:", text(decryption, R.id.textView4));
		assertRefused();
	}

	@Test
	public void eachNumberTooBigIsNamed() {
		int[] fields = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4 };
		int[] prompts = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };
		String[] tooBig = { "9223372036854775714", "9223372036854775808", "9223372036854775808",
				"9223372036854775808" };
		String[] said = { "\u2022 This number is too big to be right, check again the first number you received:",
				"\u2022 This number is too big to be right, check again the second number you received:",
				"\u2022 This number is too big to be right, check again the third number you received:",
				"\u2022 This number is too big, try a number less than 9223372036854775807:" };
		for (int i = 0; i < fields.length; i++) {
			// giveKey refills all four fields with valid numbers and generates again, so each
			// round differs from a valid key in one field only.
			giveKey(decryption);
			type(decryption, fields[i], tooBig[i]);
			press(decryption, R.id.generateButton);
			for (int j = 0; j < fields.length; j++)
				assertEquals(i == j, text(decryption, prompts[j]).contains("too big"));
			assertEquals(said[i], text(decryption, prompts[i]));
			assertRefused();
		}
	}

	@Test
	public void numbersNotAboveZeroOrASecretGivingOneAreRefused() {
		type(decryption, R.id.editText1, "0");
		press(decryption, R.id.generateButton);
		assertEquals("\u2022 This number is not greater than 0, check again the first number you received:",
				text(decryption, R.id.textView1));
		assertRefused();
		type(decryption, R.id.editText1, P);
		type(decryption, R.id.editText4, "0");
		press(decryption, R.id.generateButton);
		assertEquals("\u2022 This number is not greater than 0, try again:", text(decryption, R.id.textView4));
		assertRefused();
		// P - 1 as the secret gives G^(P-1) mod P = 1 by Fermat's little theorem, since P is
		// prime, so the public key would be 1.
		type(decryption, R.id.editText4, P - 1);
		press(decryption, R.id.generateButton);
		assertEquals("\u2022 This number will make it easy to break the code, try again a number greater than 0:",
				text(decryption, R.id.textView4));
		assertRefused();
	}
}
