package com.solremex.cipher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

/**
 * Takes three numbers from a received public key plus a secret, derives this user's public key and
 * the shared secret, and only then lets decryption start.
 */
public class DecryptionActivity extends android.support.v7.app.b {

    String firstPrompt = "\u2022 From the public key you received, give the first number:";
    String secondPrompt = "\u2022 From the public key you received, give the second number:";
    String thirdPrompt = "\u2022 From the public key you received, give the third number:";
    String secretPrompt = "\u2022 Write the secret number you chose, it must be a number greater than 0:";

    boolean keysValid = false;
    long publicKey;

    /**
     * Static so prompts, validity and key outlive the activity being recreated in the same
     * process; a process restart clears them to null, false and 0.
     */
    static String savedFirstPrompt, savedSecondPrompt, savedThirdPrompt, savedSecretPrompt;
    static boolean savedKeysValid;
    static long savedPublicKey;

    /**
     * Written only after every check passes, just before keysValid becomes true.
     */
    static long sharedSecret;

    // Checks the input and generates the public key and the shared key
    public void generatepublickey(View view) {

        // Reset first so sharing sends empty text unless this run yields a new key.
        publicKey = 0;  // Initialize publicKey

        // Get the views
        EditText firstEdit = (EditText) findViewById(R.id.editText1);
        EditText secondEdit = (EditText) findViewById(R.id.editText2);
        EditText thirdEdit = (EditText) findViewById(R.id.editText3);
        EditText fourthEdit = (EditText) findViewById(R.id.editText4);
        TextView mainText = (TextView) findViewById(R.id.textView5);
        TextView mainPrompt = (TextView) findViewById(R.id.textView4);
        TextView promptThird = (TextView) findViewById(R.id.textView3);
        TextView promptSecond = (TextView) findViewById(R.id.textView2);
        TextView promptFirst = (TextView) findViewById(R.id.textView1);

        // Check input
        if (firstEdit.getText().toString().equals("") || secondEdit.getText().toString().equals("") || thirdEdit.getText
                ().toString().equals("") || fourthEdit.getText().toString().equals("")) {  // If there are some blanks
            keysValid = false;  // Set that the public key is not valid

            mainText.setText("");
            firstPrompt = "\u2022 From the public key you received, give the first number:";
            secondPrompt = "\u2022 From the public key you received, give the second number:";
            thirdPrompt = "\u2022 From the public key you received, give the third number:";
            promptFirst.setText(firstPrompt);
            promptSecond.setText(secondPrompt);
            promptThird.setText(thirdPrompt);
            // If only the secret is blank, the prompt goes back to normal with no error, since the
            // three key numbers are present.
            if (firstEdit.getText().toString().equals("") || secondEdit.getText().toString().equals("") || thirdEdit
                    .getText().toString().equals("")) {
                secretPrompt = "<font color=" + "@color/holo_red_dark" +
                        ">\u2022 Fill all the blanks and try again:</font>";
                mainPrompt.setText(Html.fromHtml(secretPrompt));
            }
            else {
                secretPrompt = "\u2022 Write the secret number you chose, it must be a number greater than 0:";
                mainPrompt.setText(secretPrompt);
            }
            return;  // Return from the function
        }

        // Stays false on every early return below; only the last line of this method sets it true.
        keysValid = false;  // Set that the public key is not yet valid

        BigInteger bigfirst = new BigInteger(firstEdit.getText().toString());
        BigInteger bigsecond = new BigInteger(secondEdit.getText().toString());
        BigInteger bigthird = new BigInteger(thirdEdit.getText().toString());
        // Empty fields were ruled out above; these constructors throw on any other text that is
        // not an integer.
        BigInteger bigfourth = new BigInteger(fourthEdit.getText().toString());
        BigInteger longmax = BigInteger.valueOf(Long.MAX_VALUE);

        // Check if the fourth(secret) number is bigger than maximum value of long
        int isFourthBigger = bigfourth.compareTo(longmax);

        // Check if the first number is bigger than the magnitude allowed
        BigInteger bigAllowedfirst = new BigInteger("9223372036854775713");
        // The first number has its own bound below Long.MAX_VALUE, while the other three only have
        // to fit a long. compareTo returns 1 when the left side is greater.
        int isFirstBigger = bigfirst.compareTo(bigAllowedfirst);

        // Check if the second and third numbers are bigger than the maximum value of long
        int isSecondBigger = bigsecond.compareTo(longmax);
        int isThirdBigger = bigthird.compareTo(longmax);

        // Check the above inequalities
        if ((isFourthBigger == 1) || (isFirstBigger == 1) || (isSecondBigger == 1) || (isThirdBigger == 1)) {
            mainText.setText("");
            if (isFirstBigger == 1) {
                firstPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is too big to be " +
                        "right, check again the first number you received:</font>";
                promptFirst.setText(Html.fromHtml(firstPrompt));
            }
            else {
                firstPrompt = "\u2022 From the public key you received, give the first number:";
                promptFirst.setText(firstPrompt);
            }
            if (isSecondBigger == 1) {
                secondPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is too big to be " +
                        "right, check again the second number you received:</font>";
                promptSecond.setText(Html.fromHtml(secondPrompt));
            }
            else {
                secondPrompt = "\u2022 From the public key you received, give the second number:";
                promptSecond.setText(secondPrompt);
            }
            if (isThirdBigger == 1) {
                thirdPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is too big to be " +
                        "right, check again the third number you received:</font>";
                promptThird.setText(Html.fromHtml(thirdPrompt));
            }
            else {
                thirdPrompt = "\u2022 From the public key you received, give the third number:";
                promptThird.setText(thirdPrompt);
            }
            if (isFourthBigger == 1) {
                secretPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is too big, try a " +
                        "number less than " + Long.MAX_VALUE + ":</font>";
                mainPrompt.setText(Html.fromHtml(secretPrompt));
            }
            else {
                secretPrompt = "\u2022 Write the secret number you chose, it must be a number greater than 0:";
                mainPrompt.setText(secretPrompt);
            }
            return;  // Return from the function
        }

        // Get the numbers, reducing the second one modulo the first one
        firstPrompt = "\u2022 From the public key you received, give the first number:";
        secondPrompt = "\u2022 From the public key you received, give the second number:";
        thirdPrompt = "\u2022 From the public key you received, give the third number:";
        promptFirst.setText(firstPrompt);
        promptSecond.setText(secondPrompt);
        promptThird.setText(thirdPrompt);
        // The upper bounds checked above keep these values from exceeding Long.MAX_VALUE.
        long p = Long.parseLong(firstEdit.getText().toString());
        if (p <= 0) {  // No number can be taken modulo it
            firstPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is not greater than 0, " +
                    "check again the first number you received:</font>";
            promptFirst.setText(Html.fromHtml(firstPrompt));
            mainText.setText("");
            return;  // Return from the function
        }
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted into [0, p).
        // For example, -3 % 7 = -3, and adding 7 gives 4.
        long g = Long.parseLong(secondEdit.getText().toString()) % p;
        if (g < 0)
            g = g + p;
        long publicFromReceived = Long.parseLong(thirdEdit.getText().toString());
        long randomSecret = Long.parseLong(fourthEdit.getText().toString());

        boolean goodToGo = true;  // Will be
        // false if the number randomSecret is smaller than 1 or the number is such that q = g^randomSecret mod p
        // equals to 1
        if (randomSecret <= 0) {
            goodToGo = false;
            secretPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number is not greater than 0, " +
                    "try again:</font>";
            mainPrompt.setText(Html.fromHtml(secretPrompt));
            mainText.setText("");
            keysValid = false;
        }
        else {
            // BigInteger.modPow returns a value in [0, p), so longValue cannot overflow.
            long check = BigInteger.valueOf(g).modPow(BigInteger.valueOf(randomSecret), BigInteger.valueOf(p))
                    .longValue();
            // A result of 1 would make the public key 1. For example, g = 1 gives 1 for every
            // secret.
            if (check == 1) {
                goodToGo = false;
                secretPrompt = "<font color=" + "@color/holo_red_dark" + ">\u2022 This number will make it easy to " +
                        "break the code, try again a number greater than 0:</font>";
                mainPrompt.setText(Html.fromHtml(secretPrompt));
                mainText.setText("");
                keysValid = false;
            }
        }

        if (goodToGo) {  // Continue if this number 'randomSecret' is a good number
            // This is the same value as check. For example, p = 23, g = 5 and secret 6 give 5^6 =
            // 15625, and 15625 mod 23 = 8.
            long q = BigInteger.valueOf(g).modPow(BigInteger.valueOf(randomSecret), BigInteger.valueOf(p)).longValue();
            // This is the public key to be given to the other
            secretPrompt = "<font color=" + "@color/holo_green_dark" + ">\u2022 This number will do:</font>";
            mainPrompt.setText(Html.fromHtml(secretPrompt));
            mainText.setText(Html.fromHtml("<font color=" + "@color/holo_green_dark" + ">Your public key is: " + q +
                    " give this number to the other.</font>"));
            publicKey = q;  // Set this number
        }
        else
            return;  // Return from the function if this is not a good secret number

        // Calculate the shared key
        sharedSecret = BigInteger.valueOf(publicFromReceived).modPow(BigInteger.valueOf(randomSecret),
                BigInteger.valueOf(p)).longValue();  // Set this number
        // sharedSecret is the received number raised to the secret, mod p. BigInteger keeps it in
        // [0, p) even when the received number is negative.
        keysValid = true;  // Set that the public key is valid
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decryption);
    }

    /*-- MENU METHODS --*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  // Create the options menu
        getMenuInflater().inflate(R.menu.decryption, menu);
        return true;
    }


    // Handle events clicked on the options menu's items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:  // Case 'back arrow' pressed
                onBackPressed();  // Same as if the back button has been pressed
                return true;

            case R.id.howtouseit:  // Case 'how to use it' selected
                startActivity(new Intent(this, HowToUseItActivity.class));  // Start the 'How to use it' activity
                return true;

            case R.id.about:  // Case 'About' selected
                startActivity(new Intent(this, AboutActivity.class));  // Start the 'About' activity
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*-- SAVE AND RESTORE THE STATE --*/

    @Override
    protected void onPause() {
        super.onPause();
        // Stored in statics on every pause, not in the Bundle; onRestoreInstanceState reads them
        // back from here.
        savedKeysValid = keysValid; savedPublicKey = publicKey;
        savedFirstPrompt = firstPrompt; savedSecondPrompt = secondPrompt; savedThirdPrompt = thirdPrompt;
        savedSecretPrompt = secretPrompt;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The Bundle can still arrive after the statics were cleared, so nothing is restored in
        // that case.
        if (savedFirstPrompt == null)  // Nothing was saved before the process restarted
            return;
        TextView promptFirst = (TextView) findViewById(R.id.textView1);
        TextView promptSecond = (TextView) findViewById(R.id.textView2);
        TextView promptThird = (TextView) findViewById(R.id.textView3);
        TextView mainPrompt = (TextView) findViewById(R.id.textView4);
        firstPrompt = savedFirstPrompt; secondPrompt = savedSecondPrompt; thirdPrompt = savedThirdPrompt;
        secretPrompt = savedSecretPrompt;
        // Every prompt goes through Html.fromHtml because the error and success variants carry
        // font tags; plain prompts come out as the same text.
        promptFirst.setText(Html.fromHtml(firstPrompt));
        promptSecond.setText(Html.fromHtml(secondPrompt));
        promptThird.setText(Html.fromHtml(thirdPrompt));
        mainPrompt.setText(Html.fromHtml(secretPrompt));
        keysValid = savedKeysValid; publicKey = savedPublicKey;
    }

    /*-- SHARING BUTTON METHOD --*/

    public void share(View view) {  // Open an 'share intent' in order to share, via any app available, the user's public key
        // Create an 'share' intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Zero counts as no key. It is the value after the reset in generatepublickey, and also
        // the result when g = 0, since 0 passes the check of 1. In both cases the shared text is
        // empty.
        intent.putExtra(Intent.EXTRA_TEXT, publicKey > 0 ? ("My public key is: " + publicKey) : "");
        startActivity(Intent.createChooser(intent, "Share your public key via..."));  // Let
        // the user to select among the ones that can handle the intent
    }

    /*-- START DECRYPTION METHOD --*/

    // Start the encryption - decryption activity if the keys are valid
    public void startdecryption(View view) {
        // True only after generatepublickey computed sharedSecret, or after it was restored;
        // otherwise the tap does nothing.
        if (keysValid)
            startActivity(new Intent(this, EncryptionDecryptionActivity.class));
    }
}
