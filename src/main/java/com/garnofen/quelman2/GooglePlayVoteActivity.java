/*
 * Rating prompt screen with three choices, each ending it with its own MainActivity result code:
 * open this app's store page, ask again another day, or already voted.
 */
package com.garnofen.quelman2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity {

    private Activity activity=null;
    private Button btnGotoGoogle=null;
    private Button btnAnotherDay=null;
    private Button btnAlreadyVoted=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_googleplay_vote);

        btnGotoGoogle=findViewById(R.id.btnGotoGoogle);
        btnAnotherDay=findViewById(R.id.btnAnotherDay);
        btnAlreadyVoted=findViewById(R.id.btnAlreadyVoted);

        btnGotoGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store link is built by putting this app's package name in place of
                // #PACKAGE#, which gives the details page for the installed package.
                String link = StringUtils.substString("https://play.google.com/store/apps/details?id=#PACKAGE#","#PACKAGE#", getPackageName(), (byte)1, 0, true);
                openUrl(link);
                setResult(MainActivity.GOOGLE_PLAY_VOTAR);
                finish();
            }
        });
        btnAnotherDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
                finish();
            }
        });

        btnAlreadyVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(MainActivity.GOOGLE_PLAY_JA_HE_VOTAT);
                finish();
            }
        });
        // Sets the default result at creation, so leaving without tapping any button (for example
        // with the back key) reports GOOGLE_PLAY_UN_ALTRE_DIA; a button tap overrides it.
        setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
    }

    private void openUrl(String url) {
        Intent intent;
        if(url!=null) {
            if(!StringUtils.copy(url, 0, 5).equalsIgnoreCase("https")) url="https://"+url;
            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
