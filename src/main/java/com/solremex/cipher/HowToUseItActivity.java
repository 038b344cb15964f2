/*
 * Shows the help screen. Two text views get HTML text with links explaining public-key
 * cryptography, Diffie-Hellman and prime numbers, and LinkMovementMethod makes those links respond
 * to taps. The menu offers the about screen, and the up button acts as back.
 */
package com.solremex.cipher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class HowToUseItActivity extends android.support.v7.app.b {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_use_it);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		// Html.fromHtml turns the anchors and font colors into styled spans. Without the movement
		// method set below, the links would show but not respond to taps.
		textView1
				.setText(Html
						.fromHtml("Cipher is an application that uses <font color=\"#0085B4\"><a href='http://en.wikipedia.org/wiki/Public-key_cryptography'>Public-key cryptography</a></font> for the encryption and decryption of text. In essence, it uses the <font color=\"#0085B4\"><a href='http://en.wikipedia.org/wiki/Diffie%E2%80%93Hellman_key_exchange'>Diffie-Hellman</a></font> key exchange method."));
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		TextView textView4 = (TextView) findViewById(R.id.textView4);
		textView4
				.setText(Html
						.fromHtml("Tip: <font color=\"#0085B4\"><a href='http://en.wikipedia.org/wiki/Prime_number'>Prime number</a></font> is a natural number greater than 1 that has no positive divisors other than 1 and itself. Through the app you will need to use such a number, in order to find if a number is prime you have to check it and in rare cases when there is a very large number the program have to do a lot of computations that take time so it might feel "
								+ "a bit lagy or unrensponsible but if you wait it will return a result."));
		textView4.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.how_to_use_it, menu);
		return true;
	}

	/**
	 * Items other than about and home fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.about) {
			Intent intent = new Intent(HowToUseItActivity.this,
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
