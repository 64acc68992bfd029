/*
 * Shows the help screen with an up arrow that closes it, and offers two email actions, contact and
 * suggestion. Both go through sendEmail with their own subject, body and chooser-title strings.
 * Each body starts with Utils.getEmailAboutAppText, and sendEmail appends a version line.
 */
package com.apps.station.crypto.cryptohalving;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here is handled by onSupportNavigateUp, which finishes this
        // activity rather than opening a parent screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Returning true tells the framework the up event was handled.
        return true;
    }

    public void onClickContactUs(View v) {
        sendEmail(Utils.EMAIL,
                getString(R.string.email_subject_contact_us),
                Utils.getEmailAboutAppText(this) + getString(R.string.email_text_contact_us),
                getString(R.string.send_email_contact_us));
    }

    public void onClickSubmitSuggestion(View v) {
        sendEmail(Utils.EMAIL,
                getString(R.string.email_subject_suggestion),
                Utils.getEmailAboutAppText(this) + getString(R.string.email_text_suggestion),
                getString(R.string.send_email_suggestion));
    }

    private void sendEmail(String emailTo, String emailSubject, String emailText, String chooserText) {
        // Used as the selector, this mailto intent limits the candidate apps to email handlers,
        // while the ACTION_SEND intent still carries the recipient, subject and text extras.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // The body is the caller's text, then the version label, then Utils.getVersionName, so
        // version info always comes last.
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText + getString(R.string.email_text_app_version) + Utils.getVersionName(this));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        emailIntent.setSelector(selectorIntent);

        startActivity(Intent.createChooser(emailIntent, chooserText));
    }

}
