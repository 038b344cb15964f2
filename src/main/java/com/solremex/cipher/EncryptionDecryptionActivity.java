/*
 * Encrypts and decrypts text by shifting characters over a fixed 85-character alphabet. The key is
 * the shared secret computed by EncryptionActivity or DecryptionActivity, chosen by
 * MainActivity.encryptionSelected when this activity is constructed. encrypt and decrypt pass each
 * character through shiftChar with the key and with its negative, and characters outside the
 * alphabet come out unchanged. The key is also stored in the saved instance state, so a recreated
 * activity does not read the static secrets again.
 */
package com.solremex.cipher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EncryptionDecryptionActivity extends android.support.v7.app.b {
	long shiftKey;
	/**
	 * Read once at construction, so the choice made on the main screen before this screen opened
	 * decides where the key comes from.
	 */
	boolean startedFromEncryption = MainActivity.encryptionSelected;
	String resultText = "";

	public void decrypt(View view) {
		EditText editText2 = (EditText) findViewById(R.id.editText2);
		TextView textView4 = (TextView) findViewById(R.id.textView4);
		String inputText = editText2.getText().toString(), outputText = "";
		int size = inputText.length();
		char ch;
		for (int i = 0; i < size; i++) {
			ch = inputText.charAt(i);
			// a key of 0 moves a character as a key of 85 does, so it is undone as that one
			outputText += shiftChar(ch, shiftKey == 0 ? -85 : -shiftKey);
		}
		textView4.setText(outputText);
	}

	/**
	 * Keeps the result in resultText so that share sends the last encrypted text; decrypt output
	 * is only displayed.
	 */
	public void encrypt(View view) {
		EditText editText1 = (EditText) findViewById(R.id.editText1);
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		String inputText = editText1.getText().toString();
		int size = inputText.length();
		char ch;
		resultText = "";
		for (int i = 0; i < size; i++) {
			ch = inputText.charAt(i);
			resultText += shiftChar(ch, shiftKey);
		}
		textView2.setText(resultText);
	}

	// shifts a character within the alphabet below, a shift that would leave
	// it unchanged moves it by 3 in the shift's direction instead
	public static char shiftChar(char ch, long shiftKey) {
		char[] alphabet = { 'b', 'a', '.', 'c', 'd', 'e', 'i', 'g', 'h', '}', 'f',
				'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
				'v', 'w', 'x', 'y', 'z', ',', '/', '0', '!', '1', '3', '4',
				'5', '6', '7', '8', '9', 'D', '(', 'B', 'C', 'A', '2', 'E',
				'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
				'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', ')', '-', '+',
				'_', '=', '@', '#', '*', ':', '{', '[', ']', '%', '&', '"',
				'?', ';' };

		// Example: 'a' at index 1 with key 10 goes to index 11, which is 'j', and decrypting 'j'
		// with -10 gives index 1 again. Key 85 leaves s equal to i, so 'a' moves to index 4, 'd',
		// and decrypting with -85 moves it back by 3.
		for (int i = 0; i < alphabet.length; i++) {
			if (ch == alphabet[i]) {
				int s = (int) ((i + shiftKey) % alphabet.length);

				if (shiftKey < 0) {
					// Java's % keeps the sign of the dividend, so a negative sum is brought back
					// into 0..84 here.
					s = (s + alphabet.length) % alphabet.length;
					if (s == i) {
						s = i - 3;
						s %= alphabet.length;
						if (s < 0) {
							s += alphabet.length;
						}
					}
				} else {
					if (s == i) {
						s = i + 3;
						s %= alphabet.length;
					}
				}
				ch = alphabet[s];
				break;
			}
		}
		return ch;
	}

	public void share(View view) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, resultText);
		startActivity(Intent.createChooser(sendIntent,
				"Share your encrypted text via..."));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encryption_decryption);
		if (savedInstanceState != null) {// the shared secrets below are gone if the process restarted
			shiftKey = savedInstanceState.getLong("shiftKey");
		} else if (startedFromEncryption) {
			shiftKey = EncryptionActivity.sharedSecret;
		} else {
			shiftKey = DecryptionActivity.sharedSecret;
		}

		// Requests ads with the emulator marked as a test device.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated screen keeps its key instead of rereading the static secrets.
		outState.putLong("shiftKey", shiftKey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.encryption_decryption, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.howtouseit) {
			Intent intent = new Intent(EncryptionDecryptionActivity.this,
					HowToUseItActivity.class);
			startActivity(intent);
			
			return true;
		} else if (id == R.id.about) {
			Intent intent = new Intent(EncryptionDecryptionActivity.this,
					AboutActivity.class);
			startActivity(intent);
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
