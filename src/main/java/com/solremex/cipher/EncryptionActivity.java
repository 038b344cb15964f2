/*
 * Builds a Diffie-Hellman key in steps. checkfirst tests the first number for primality, on a
 * background PrimeCheckTask unless it is rejected outright. checksecond reduces a second number
 * modulo that prime, checkthird raises the residue to a secret exponent, and generatepublickey
 * publishes the three values. startencryption raises the number received to the same exponent
 * modulo the prime and stores it in the static sharedSecret, which EncryptionDecryptionActivity
 * reads as its shift key. The firstOk, secondOk, thirdOk and keyReady flags gate each step on the
 * one before. onPause copies all state into static fields, and onRestoreInstanceState copies it
 * back and reattaches any task it gets.
 */
package com.solremex.cipher;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

public class EncryptionActivity extends android.support.v7.app.b {
	/**
	 * Holds the latest prime check. checkfirst cancels it before starting a new one, so a replaced
	 * task shows no more progress, and AsyncTask skips onPostExecute after a cancel, so its
	 * verdict is never shown either.
	 */
	private PrimeCheckTask primeCheckTask = null;// Save the async task and update the
											// UI
	long firstNumber, secondResidue, secondNumber, secretNumber, publicValue,
			publicModulus, secretExponent;
	String statusMessage = "\u2022 Write a prime number, but not 2 or 3, for better security use a big one:",
			publicKeyText = "";
	String secondMessage = "\u2022 Write another number, but not use 0 or 1 or a multiple of the first number:";
	String thirdMessage = "\u2022 Write the secret number you chose, it must be a number greater than 1:";
	String fourthMessage = "\u2022 Write the number you received:";
	/**
	 * checkfirst clears all three number flags, checksecond clears secondOk and thirdOk, and
	 * checkthird clears only thirdOk, so changing an earlier number forces the later checks to be
	 * redone. keyReady is set only by generatepublickey.
	 */
	boolean firstOk = false, secondOk = false, thirdOk = false,
			keyReady = false;// check if the numbers are ok

	/**
	 * Static copies of the fields above, written in onPause and read back in
	 * onRestoreInstanceState. Being static, they outlive this instance and are shared by every
	 * instance of the activity. sharedSecret has no instance twin: startencryption writes it and
	 * EncryptionDecryptionActivity reads it.
	 */
	static long savedFirstNumber, savedSecondResidue, savedSecondNumber,
			savedSecretNumber, savedPublicValue, savedPublicModulus,
			savedSecretExponent, sharedSecret;
	static String savedStatusMessage, savedPublicKeyText, savedSecondMessage,
			savedThirdMessage, savedFourthMessage;

	static boolean savedFirstOk, savedSecondOk, savedThirdOk, savedKeyReady;

	/**
	 * Acts only once keyReady is true and the field is not empty. The prompt is reset first, so an
	 * earlier too-big warning disappears on the next attempt.
	 */
	public void startencryption(View view) {
		EditText editText4 = (EditText) findViewById(R.id.editText4);
		final TextView textView5 = (TextView) findViewById(R.id.textView5);
		textView5.setText(Html.fromHtml("\u2022 Write the number you received:"));
		if (keyReady) {
			if (!editText4.getText().toString().equals("")) {
				// compareTo returns 1 only when the entry exceeds Long.MAX_VALUE, which
				// Long.parseLong below could not hold.
				if (new BigInteger(editText4.getText().toString())
						.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) == 1) {
					fourthMessage = "<font color=@color/holo_red_dark>\u2022 This number is too big to be right:</font>";
					textView5.setText(Html.fromHtml(fourthMessage));
				} else {
					// Computes received^secretExponent mod publicModulus. Example with prime 23,
					// secret 6 and received 19: 19^2 mod 23 = 16, 19^4 mod 23 = 3, and 19^6 mod 23
					// = 16*3 mod 23 = 2, so sharedSecret becomes 2.
					sharedSecret = BigInteger
							.valueOf(Long.parseLong(editText4.getText()
									.toString()))
							.modPow(BigInteger.valueOf(secretExponent),
									BigInteger.valueOf(publicModulus))
							.longValue();
					// EncryptionDecryptionActivity takes sharedSecret as its key only when
					// startedFromEncryption is true and it has no saved state.
					Intent intent = new Intent(EncryptionActivity.this,
							EncryptionDecryptionActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Sends publicKeyText, which stays empty until generatepublickey succeeds and is cleared again
	 * by each failed call.
	 */
	public void share(View view) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, publicKeyText);
		startActivity(Intent.createChooser(sendIntent,
				"Share your public key via..."));
	}

	/**
	 * Used by both the progress and the result callbacks of the task. Type 1 shows plain progress
	 * text, type 2 a green verdict and any other type a red one; only the verdicts are kept in
	 * statusMessage for restoring. primeFound can set firstOk but never clears it, because
	 * checkfirst does that before starting a task.
	 */
	void showMessage(int type, boolean primeFound, String message) {
		if (primeFound)
			firstOk = true;
		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		if (type == 1) {// info about progress
			textView1.setText(message);
		} else if (type == 2) {// prime found
			statusMessage = "<font color=@color/holo_green_dark>" + message
					+ "</font>";
			textView1.setText(Html.fromHtml(statusMessage));
		} else {// not prime
			statusMessage = "<font color=@color/holo_red_dark>" + message
					+ "</font>";
			textView1.setText(Html.fromHtml(statusMessage));
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity. The activity sits in a field that
	 * detach clears and attach sets, which lets the task outlive a recreated activity. checkfirst
	 * creates a new instance for each check, because an AsyncTask runs once.
	 */
	static class PrimeCheckTask extends AsyncTask<Long, Integer, String> {
		EncryptionActivity activity = null;
		/**
		 * done starts true and is cleared when a divisor is found. result turns true only when no
		 * divisor was found, and it is the value showMessage uses to set firstOk.
		 */
		boolean result = false, done = true;

		PrimeCheckTask(EncryptionActivity activity) {
			attach(activity);
		}

		/**
		 * Returns the text shown for n and leaves the verdict in done and result. A cancel stops
		 * the loop early with done still true, but onPostExecute then never runs, so that verdict
		 * is not shown.
		 */
		protected String checkPrime(Long... args) {// returns the message about
													// the checked number
			long n = args[0];
			String errorMessage = "";
			// A composite n has a factor no larger than its square root, so the candidates stop
			// near max. Example: n = 49 gives max = 8, and i = 1 tests 5 while i = 2 tests 7 and
			// finds 49/7 = 7. For n = 25, max is 6 and i = 1 already finds 5.
			long max = 1 + (long) Math.sqrt(n);

			// Only divisors of the form 6k+1 and 6k+5 are tested, multiples
			// of 2 and 3 are rejected before the task starts
			for (long i = 1; 3 * i + 1 <= max && !isCancelled(); i++) {
				// Reports progress against (max - 1) / 3, the highest i the loop condition allows.
				// Example: n = 10007 gives max = 101, so i = 1 reports (1 / 33.33) * 100 = 3
				// percent.
				publishProgress((int) ((i / (((max - 1) / 3.0))) * 100));
				// Even i gives 3i+1 (7, 13, 19...) and odd i gives 3i+2 (5, 11, 17...), so
				// successive steps test 5, 7, 11, 13, 17, 19 in increasing order.
				if (i % 2 == 0) {
					if (n % (3 * i + 1) == 0L) {// divisor of the form 6k+1
						errorMessage = "\u2022 This isn't a prime number because "
								+ n
								+ "/"
								+ (3 * i + 1)
								+ " = "
								+ n
								/ (3 * i + 1) + ", try again:";
						done = false;
						break;
					}
				} else {
					if (n % (3 * i + 2) == 0L) {// divisor of the form 6k+5
						errorMessage = "\u2022 This isn't a prime number because "
								+ n
								+ "/"
								+ (3 * i + 2)
								+ " = "
								+ n
								/ (3 * i + 2) + ", try again:";
						done = false;
						break;
					}
				}
			}

			if (done) {
				errorMessage = "\u2022 This is a prime number, will do:";
				result = true;
			}
			return (errorMessage);
		}

		void detach() {// for orientation change
			activity = null;
		}

		/**
		 * Called by the constructor and by onRestoreInstanceState, so the callbacks update
		 * whichever activity instance is current.
		 */
		void attach(EncryptionActivity activity) {
			this.activity = activity;
		}

		/**
		 * Green for a prime, red with the divisor found otherwise. result is passed through so
		 * that a prime sets firstOk.
		 */
		protected void showResult(String errorMessage) {
			if (done) {
				activity.showMessage(2, result, errorMessage);
			} else {
				activity.showMessage(3, result, errorMessage);
			}
		}

		/**
		 * result is still false while the loop runs, so progress messages never set firstOk.
		 */
		protected void showProgress(Integer... k) {
			activity.showMessage(1, result, "\u2022 Calculating... " + k[0]
					+ "%");
		}

		/**
		 * Runs off the main thread. Screen updates are left to onProgressUpdate and onPostExecute,
		 * which AsyncTask calls on the main thread.
		 */
		@Override
		protected String doInBackground(Long... args) {
			return (checkPrime(args));
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			showResult(errorMessage);
		}

		@Override
		protected void onProgressUpdate(Integer... k) {
			// Skips progress that was queued before the task was cancelled, so a replaced task
			// does not overwrite the newer task's text.
			if (!isCancelled())
				showProgress(k);
		}

	}

	/**
	 * Rejects entries that are empty, too large, at most 3, even or divisible by 3 at once, with a
	 * message. Any other number goes to a PrimeCheckTask, whose result later sets firstOk.
	 */
	public void checkfirst(View view) {
		EditText editText1 = (EditText) findViewById(R.id.editText1);
		final TextView textView1 = (TextView) findViewById(R.id.textView1);

		// Cleared first, so a new first number invalidates the second and third until they are
		// checked again.
		firstOk = false;
		secondOk = false;
		thirdOk = false;
		if (!editText1.getText().toString().equals("")) {
			// Entries above this bound are refused before Long.parseLong runs.
			if (new BigInteger(editText1.getText().toString())
					.compareTo(new BigInteger("9223372036854775713")) == 1) {
				statusMessage = "<font color=@color/holo_red_dark>\u2022 This number is too big, try again a number less than 9223372036854775714:</font>";
				textView1.setText(Html.fromHtml(statusMessage));
			} else {
				firstNumber = Long.parseLong(editText1.getText().toString());
				if (firstNumber <= 1) {
					statusMessage = "<font color=@color/holo_red_dark>\u2022 Numbers less or equal with 1 cannot be prime numbers, try again:</font>";
					textView1.setText(Html.fromHtml(statusMessage));
				} else if (firstNumber == 2) {
					statusMessage = "<font color=@color/holo_red_dark>\u2022 This is a prime number but we don't want 2, try again:</font>";
					textView1.setText(Html.fromHtml(statusMessage));
				} else if (firstNumber == 3) {
					statusMessage = "<font color=@color/holo_red_dark>\u2022 This is a prime number but we don't want 3, try again:</font>";
					textView1.setText(Html.fromHtml(statusMessage));
				} else if ((firstNumber % 2) == 0) {
					statusMessage = "<font color=@color/holo_red_dark>\u2022 This isn't a prime number because "
							+ firstNumber
							+ "/2 = "
							+ firstNumber
							/ 2
							+ ", try again:</font>";
					textView1.setText(Html.fromHtml(statusMessage));
				} else if (firstNumber % 3 == 0) {
					statusMessage = "<font color=@color/holo_red_dark>\u2022 This isn't a prime number because "
							+ firstNumber
							+ "/3 = "
							+ firstNumber
							/ 3
							+ ", try again:</font>";
					textView1.setText(Html.fromHtml(statusMessage));
				} else {// firstNumber is big and it will take time to check if
						// prime so execute an aSyncTask, after cancelling the last one
					if (primeCheckTask != null)
						primeCheckTask.cancel(true);
					// Built with this activity attached; the task reports back through
					// showMessage.
					primeCheckTask = new PrimeCheckTask(this);
					primeCheckTask.execute(firstNumber);
				}
			}
		} else {
			// An empty field brings back the original prompt as plain text.
			statusMessage = "\u2022 Write a prime number, but not 2 or 3, for better security use a big one:";
			textView1.setText(statusMessage);
		}
	}

	/**
	 * Requires firstOk. Reduces the entry modulo the first number and refuses residues 0 and 1.
	 */
	public void checksecond(View view) {
		EditText editText2 = (EditText) findViewById(R.id.editText2);
		secondOk = false;
		thirdOk = false;
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		if (!firstOk) {
			secondMessage = "<font color=@color/holo_red_dark>\u2022 Check the first number!</font>";
			textView2.setText(Html.fromHtml(secondMessage));
		} else {
			if (!editText2.getText().toString().equals("")) {
				if (new BigInteger(editText2.getText().toString())
						.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) == 1) {
					secondMessage = "<font color=@color/holo_red_dark>\u2022 This number is too big, try a number less than 9223372036854775807:</font>";
					textView2.setText(Html.fromHtml(secondMessage));
				} else {
					secondResidue = Long.parseLong(editText2.getText()
							.toString());// at first 'secondResidue' is the
											// entered number, then its residue
					secondNumber = secondResidue;
					// secondNumber keeps the entry for the public key text, while the residue
					// becomes the base used in checkthird. Example with first number 23: 47 leaves
					// residue 1 and is refused, while 51 leaves 5 and is accepted.
					secondResidue %= firstNumber;
					if (secondResidue == 0) {
						secondMessage = "<font color=@color/holo_red_dark>\u2022 This is a multiple of the first number or 0, try again:</font>";
						textView2.setText(Html.fromHtml(secondMessage));
					} else if (secondResidue == 1) {
						secondMessage = "<font color=@color/holo_red_dark>\u2022 This number will make it easy to break the code, try again but not 0 or 1 or a multiple of the first number:</font>";
						textView2.setText(Html.fromHtml(secondMessage));
					} else {
						secondMessage = "<font color=@color/holo_green_dark>\u2022 This number will do:</font>";
						textView2.setText(Html.fromHtml(secondMessage));
						secondOk = true;
					}
				}
			} else {
				secondMessage = "\u2022 Write another number, but not use 0 or 1 or a multiple of the first number:";
				textView2.setText(secondMessage);
			}

		}
	}

	/**
	 * Requires firstOk and secondOk. Computes the public value residue^secret mod prime and
	 * refuses secrets that leave it at 1 or at the base itself.
	 */
	public void checkthird(View view) {
		EditText editText3 = (EditText) findViewById(R.id.editText3);
		final TextView textView3 = (TextView) findViewById(R.id.textView3);
		thirdOk = false;
		if (!firstOk) {
			thirdMessage = "<font color=@color/holo_red_dark>\u2022 Check the first number!</font>";
			textView3.setText(Html.fromHtml(thirdMessage));
		} else if (!secondOk) {
			thirdMessage = "<font color=@color/holo_red_dark>\u2022 Check the second number!</font>";
			textView3.setText(Html.fromHtml(thirdMessage));
		} else {
			if (!editText3.getText().toString().equals("")) {
				if (new BigInteger(editText3.getText().toString())
						.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) == 1) {
					thirdMessage = "<font color=@color/holo_red_dark>\u2022 This number is too big, try a number less than 9223372036854775807:</font>";
					textView3.setText(Html.fromHtml(thirdMessage));
				} else {
					secretNumber = Long.parseLong(editText3.getText()
							.toString());
					// Example with prime 23, base 5 and secret 6: 5^6 = 15625, and 15625 mod 23 =
					// 8.
					publicValue = BigInteger
							.valueOf(secondResidue)
							.modPow(BigInteger.valueOf(secretNumber),
									BigInteger.valueOf(firstNumber)).longValue();
					if (secretNumber <= 1) {
						thirdMessage = "<font color=@color/holo_red_dark>\u2022 This is not a number greater than 1, try again:</font>";
						textView3.setText(Html.fromHtml(thirdMessage));
					} else if (publicValue == 1 || publicValue == secondResidue) {
						thirdMessage = "<font color=@color/holo_red_dark>\u2022 This number will make it easy to break the code, try again a number greater than 1. If you still can't find a suitable number, try to change the second one:</font>";
						textView3.setText(Html.fromHtml(thirdMessage));
					} else {
						thirdMessage = "<font color=@color/holo_green_dark>\u2022 This number will do:</font>";
						textView3.setText(Html.fromHtml(thirdMessage));
						thirdOk = true;
					}
				}
			} else {
				thirdMessage = "\u2022 Write the secret number you chose, it must be a number greater than 1:";
				textView3.setText(thirdMessage);
			}
		}
	}

	/**
	 * Copies the prime and the secret into publicModulus and secretExponent only when all three
	 * checks pass. The key shows the entered second number, not its residue. Example: prime 23,
	 * second number 51 and secret 6 show (23, 51, 8).
	 */
	public void generatepublickey(View view) {
		final TextView textView4 = (TextView) findViewById(R.id.textView4);
		publicKeyText = "";
		if (!firstOk) {
			textView4
					.setText(Html
							.fromHtml("<font color=@color/holo_red_dark>Check the first number!</font>"));
			keyReady = false;
		} else if (!secondOk) {
			textView4
					.setText(Html
							.fromHtml("<font color=@color/holo_red_dark>Check the second number!</font>"));
			keyReady = false;
		} else if (!thirdOk) {
			textView4
					.setText(Html
							.fromHtml("<font color=@color/holo_red_dark>Check the third number!</font>"));

			keyReady = false;
		} else {
			publicModulus = firstNumber;
			secretExponent = secretNumber;
			textView4
					.setText(Html
							.fromHtml("<font color=@color/holo_green_dark>Your public key is: ("
									+ publicModulus
									+ ", "
									+ secondNumber
									+ ", "
									+ publicValue + ")</font>"));
			publicKeyText = "My public key is first: " + publicModulus
					+ ", second: " + secondNumber + ", third: " + publicValue;
			keyReady = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encryption);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.encryption, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.howtouseit) {
			Intent intent = new Intent(EncryptionActivity.this,
					HowToUseItActivity.class);
			startActivity(intent);

			return true;
		} else if (id == R.id.about) {
			Intent intent = new Intent(EncryptionActivity.this,
					AboutActivity.class);
			startActivity(intent);
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves into the static fields on every pause, not only before recreation, so
	 * onRestoreInstanceState always gets the latest values.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		savedFirstOk = firstOk;
		savedSecondOk = secondOk;
		savedThirdOk = thirdOk;
		savedKeyReady = keyReady;

		savedFirstNumber = firstNumber;
		savedSecondResidue = secondResidue;
		savedSecondNumber = secondNumber;
		savedSecretNumber = secretNumber;
		savedPublicValue = publicValue;
		savedPublicModulus = publicModulus;
		savedSecretExponent = secretExponent;

		savedPublicKeyText = publicKeyText;
		savedStatusMessage = statusMessage;
		savedSecondMessage = secondMessage;
		savedThirdMessage = thirdMessage;
		savedFourthMessage = fourthMessage;

	}

	// keeps the running prime check across a configuration change
	@Override
	public Object b() {
		// Detaches the task from this instance and returns it, or null when no check was started.
		if (primeCheckTask != null) {
			primeCheckTask.detach();
		}
		return (primeCheckTask);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedStatusMessage == null)// nothing was saved before the process restarted
			return;
		// The returned object is cast to PrimeCheckTask and, when it is not null, attached to this
		// instance at the end, after the views show the restored messages.
		primeCheckTask = (PrimeCheckTask) c();
		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		final TextView textView3 = (TextView) findViewById(R.id.textView3);
		final TextView textView5 = (TextView) findViewById(R.id.textView5);

		firstOk = savedFirstOk;
		secondOk = savedSecondOk;
		thirdOk = savedThirdOk;
		keyReady = savedKeyReady;

		firstNumber = savedFirstNumber;
		secondResidue = savedSecondResidue;
		secondNumber = savedSecondNumber;
		secretNumber = savedSecretNumber;
		publicValue = savedPublicValue;
		publicModulus = savedPublicModulus;
		secretExponent = savedSecretExponent;

		publicKeyText = savedPublicKeyText;
		statusMessage = savedStatusMessage;
		secondMessage = savedSecondMessage;
		thirdMessage = savedThirdMessage;
		fourthMessage = savedFourthMessage;

		// Only the message texts are redrawn here; the restored flags decide what the later steps
		// accept.
		textView1.setText(Html.fromHtml(statusMessage));
		textView2.setText(Html.fromHtml(secondMessage));
		textView3.setText(Html.fromHtml(thirdMessage));
		textView5.setText(Html.fromHtml(fourthMessage));

		if (primeCheckTask != null) {
			primeCheckTask.attach(EncryptionActivity.this);
		}
	}

}
