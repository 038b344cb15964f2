package com.solremex.cipher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Screen with two credit links and a button that shares an invitation to the app.
 */
public class AboutActivity extends android.support.v7.app.b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        String authorLink = "Created by <font color=\"#0085B4\">" +
                "<a href='http://profile.example/in/alexsample'>" +
                "Alex Sample" + "</a></font>";
        textView2.setText(Html.fromHtml(authorLink));
        // Without LinkMovementMethod the anchors from Html.fromHtml are styled but do nothing when
        // tapped.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        String siteLink = "<font color=\"#0085B4\">" +
                "<a href='http://www.sampleworks.example'>Sampleworks.example" +
                "</a></font>";
        textView3.setText(Html.fromHtml(siteLink));
        textView3.setMovementMethod(LinkMovementMethod.getInstance());  // Make the text links to be clickable
    }

    /*-- OPTIONS MENU METHODS --*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  // Create the options menu
        // Nothing is inflated here, and the home arrow is still handled in onOptionsItemSelected.
        return true;  // There are no menu items
    }

    // Handle events clicked on the options menu's items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();  // Same as if the back button has been pressed
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*-- SHARING BUTTON METHOD --*/

    public void share(View view) {  // Open an 'share intent' in order to share, via any app available, the invitation to the app
        // Create an 'share' intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "You have been invited to use Cipher, download for Android at: http://goo" +
                        ".gl/XKG1CJ");
        // createChooser shows the app picker on every share instead of reusing a default app.
        startActivity(Intent.createChooser(intent, "Share Cipher via..."));  // Let
        // the user to select among the ones that can handle the intent
        // sending the invitation
    }
}
