/*
 * Checks the character shift of the encrypt/decrypt screen: every character of its 85-character
 * alphabet changes under each shift from 1 to 255 and comes back when shifted by the negative
 * amount. A shared secret of zero still round-trips the whole alphabet, and characters outside the
 * alphabet pass through unchanged.
 */
package com.solremex.cipher;

import static com.solremex.cipher.EncryptionDecryptionActivity.shiftChar;
import static com.solremex.cipher.Ui.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The shift of the encrypt/decrypt screen: every character goes back to itself, whatever the shift
@RunWith(RobolectricTestRunner.class)
public class ShiftRulesTest {
	static final String ALPHABET = "ba.cdeigh}fjklmnopqrstuvwxyz,/0!13456789D(BCA2EFGHIJKLMNOPQRSTUVWXYZ)-+_=@#*:{[]%&\"?;";

	@Test
	public void everyCharacterDecryptsBackForEveryShift() {
		assertEquals(85, ALPHABET.length());
		// 255 is three full turns of the 85 characters, so multiples of 85 are tried too, and even
		// there each character must change.
		for (long shift = 1; shift <= 3 * 85; shift++) {
			for (char ch : ALPHABET.toCharArray()) {
				char encrypted = shiftChar(ch, shift);
				assertNotEquals(ch, encrypted);
				assertEquals("shift " + shift, ch, shiftChar(encrypted, -shift));
			}
		}
	}

	@Test
	public void aSharedSecretOfZeroDecryptsBack() throws InterruptedException {
		EncryptionActivity encryption = encryptionWithKey();
		type(encryption, R.id.editText4, 0);
		press(encryption, R.id.startButton);
		EncryptionDecryptionActivity screen = opened(encryption, EncryptionDecryptionActivity.class);
		type(screen, R.id.editText1, ALPHABET);
		press(screen, R.id.encryptButton);
		type(screen, R.id.editText2, text(screen, R.id.textView2));
		press(screen, R.id.decryptButton);
		assertEquals(ALPHABET, text(screen, R.id.textView4));
	}

	@Test
	public void charactersOutsideTheAlphabetStay() {
		for (char ch : " \n\u00e9<".toCharArray())
			assertEquals(ch, shiftChar(ch, 7));
	}
}
