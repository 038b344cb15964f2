/*
 * Opens the app's four screens from buttons and records in encryptionSelected whether the
 * encryption or the decryption path was taken. EncryptionDecryptionActivity reads that flag to
 * pick whose sharedSecret to use. It also loads a banner ad.
 */
package com.solremex.cipher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends android.support.v7.app.b {
	/**
	 * Static, so it stays set between activities in the same process. It is read when
	 * EncryptionDecryptionActivity is constructed.
	 */
	static boolean encryptionSelected;

	public void EncryptionClick(View view) {
		Intent intent = new Intent(MainActivity.this, EncryptionActivity.class);
		startActivity(intent);
		encryptionSelected = true;
	}

	public void DecryptionClick(View view) {
		encryptionSelected = false;
		Intent intent = new Intent(MainActivity.this, DecryptionActivity.class);
		startActivity(intent);
	}

	public void HowToUseItClick(View view) {
		Intent intent = new Intent(MainActivity.this, HowToUseItActivity.class);
		startActivity(intent);
	}

	public void AboutClick(View view) {
		Intent intent = new Intent(MainActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				
		adView.loadAd(adRequest);
	}	

}
