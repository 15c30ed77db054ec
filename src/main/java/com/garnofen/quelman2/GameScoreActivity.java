/*
 * Score-entry screen. It shows the SCORE extra with two decimals inside a template text and
 * pre-fills an editable player name from NAME. Accept returns the edited name together with the
 * unchanged SCORE and TEMA values under MainActivity.RETURN_ACCEPT. Cancel or the back key returns
 * MainActivity.RETURN_CANCEL with no data.
 */
package com.garnofen.quelman2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

public class GameScoreActivity extends Activity {

    private SharedPreferences   settings = null;
    private MainActivity        mainActivity=null;

    private int score=0;
    private int tema=0;
    private String name=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_score);

        score=getIntent().getIntExtra("SCORE",0);
        tema=getIntent().getIntExtra("TEMA",0);
        name=getIntent().getStringExtra("NAME");

        TextView scoreText=findViewById(R.id.scoreText);
        if(scoreText!=null) {
            // The score is held in hundredths: 1234 becomes 12.34 before it is formatted to two
            // decimals and put in place of #SCORE#. A score of 0 hides the line entirely.
            if(score!=0) {
                scoreText.setVisibility(View.VISIBLE);
                String scoreStr= NumberToString.toNumber(score / 100.0, 2);
                String text=StringUtils.substString(getResources().getString(R.string.scoreText),
                         "#SCORE#",scoreStr, (byte) 1,0);
                scoreText.setText(text);
            } else scoreText.setVisibility(View.GONE);
        }
        EditText eNewName=findViewById(R.id.eNewName);
        if(eNewName!=null) {
            eNewName.setText(StringUtils.notNull(name));
            // Focus is requested so that typing goes straight into the name field.
            eNewName.requestFocus();
        }

        LinearLayout btnAccept=findViewById(R.id.btnAccept);
        if(btnAccept!=null) {
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is looked up again at click time and its text replaces name; if
                    // the view is absent, the NAME extra is returned as it was received.
                    EditText eNewName=findViewById(R.id.eNewName);
                    if(eNewName!=null) name=eNewName.getText().toString();
                    Intent intent=new Intent();
                    intent.putExtra("NAME",name);
                    // SCORE and TEMA go back unchanged, so the result carries the whole entry
                    // together with the chosen name.
                    intent.putExtra("SCORE",score);
                    intent.putExtra("TEMA",tema);
                    setResult(MainActivity.RETURN_ACCEPT,intent);
                    finish();
                }
            });
        }

        LinearLayout btnCancel=findViewById(R.id.btnCancel);
        if(btnCancel!=null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(MainActivity.RETURN_CANCEL);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean res=true;
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            setResult(MainActivity.RETURN_CANCEL);
            finish();
        } else res=super.onKeyDown(keyCode, event);
        return res;
    }
}
