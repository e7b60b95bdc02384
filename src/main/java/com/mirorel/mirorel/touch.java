/*
 * Asks the user for a phone number before opening the main screen. On confirm, an entry of 9 or 10
 * characters starts the activity with the action "com.mirorel.mirorel.MainActivity", passing the
 * text as the "phone" extra; any other length shows a warning dialog.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class touch extends AppCompatActivity {

    private AlertDialog alertDialog;
    private Button confirm_btn;
    private EditText phone_txt;
    private MiroRelDB miroRelDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch);
        getSupportActionBar().hide();
        // setup the alert builder
        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is built once here and shown again on each rejected attempt.
        alertDialog.setTitle("Avertissement");
        alertDialog.setIcon(R.drawable.ic_info_outline_24dp);
        alertDialog.setMessage("Veuillez saisir le numéro de téléphone");

        phone_txt = (EditText) findViewById(R.id.touch_phone_txt);
        confirm_btn = (Button) findViewById(R.id.touch_confirm_btn);
        miroRelDB = new MiroRelDB(this);


        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the character count is checked: "0612345678" (10) passes, while "12345" (5)
                // opens the dialog.
                if ((phone_txt.length() != 9) && (phone_txt.length() != 10)) {
                    alertDialog.show();
                } else {
                    Intent tou = new Intent("com.mirorel.mirorel.MainActivity");
                    tou.putExtra("phone", phone_txt.getText().toString());
                    startActivity(tou);
                }
            }
        });

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Finishing on pause closes this screen once it is left, including when the next activity
        // starts, so Back does not return to it.
        finish();
    }


}
