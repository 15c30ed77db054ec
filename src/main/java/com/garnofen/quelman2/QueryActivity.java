/*
 * Confirmation dialog. It shows a CAPTION title, a MESSAGE row and, when it is non-empty, a
 * SUBMESSAGE row. The SHOW_ACCEPT and SHOW_CANCEL extras can hide the Accept and Cancel buttons,
 * and both buttons show by default. The dialog ends with MainActivity.RETURN_ACCEPT from Accept,
 * and with MainActivity.RETURN_CANCEL from Cancel or the back key.
 */
package com.garnofen.quelman2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.StringUtils;

public class QueryActivity extends Activity  implements View.OnTouchListener, View.OnClickListener {

    private Button btnCancel=null;
    private Button btnAccept=null;
    private String message=null;
    private String caption=null;
    private String submessage=null;
    private boolean showAccept=true;
    private boolean showCancel=true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_query);
        // Guarded so that a platform lacking setFinishOnTouchOutside keeps working; where the
        // method exists, touches outside the dialog do not close it.
        try {
            setFinishOnTouchOutside(false);
        } catch (NoSuchMethodError ex) {}

        message = getIntent().getStringExtra("MESSAGE");
        submessage = getIntent().getStringExtra("SUBMESSAGE");
        caption = getIntent().getStringExtra("CAPTION");
        showAccept = getIntent().getBooleanExtra("SHOW_ACCEPT",true);
        showCancel = getIntent().getBooleanExtra("SHOW_CANCEL",true);

        TextView comboCaption =findViewById(R.id.comboCaption);
        comboCaption.setText(caption);
        LinearLayout comboSurface = findViewById(R.id.comboSurface);

        LayoutInflater.from(getApplicationContext()).inflate(R.layout.query_option,comboSurface,true);
        TextView layoutOptionText =findViewById(R.id.layoutOptionText);
        layoutOptionText.setText(message);
        // Resetting the id matters when the submessage row is inflated next. findViewById returns
        // the first view with layoutOptionText, so without the reset it would return the message
        // row and overwrite its text.
        layoutOptionText.setId(0);

        if(StringUtils.isNotEmpty(submessage)) {
            LayoutInflater.from(getApplicationContext()).inflate(R.layout.query_option, comboSurface, true);
            TextView layoutOptionText2 = findViewById(R.id.layoutOptionText);
            layoutOptionText2.setText(submessage);
            layoutOptionText2.setId(0);
        }

        btnAccept=findViewById(R.id.btnAccept);
        // A hidden button gets no click listener. With SHOW_ACCEPT false the screen can end only
        // through Cancel or back, and with both extras false only through the back key.
        if(showAccept) {
            btnAccept.setVisibility(View.VISIBLE);
            btnAccept.setOnClickListener(this);
        } else btnAccept.setVisibility(View.GONE);

        btnCancel=findViewById(R.id.btnCancel);
        if(showCancel) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(this);
        } else btnCancel.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            view.setBackgroundColor(Color.parseColor("#aaaa80")); // yellow
        } else if(event.getAction()==MotionEvent.ACTION_UP) {
            view.setBackgroundColor(Color.parseColor("#ffffff")); // white
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffff")); // white
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Any click other than Accept counts as cancel; only the two buttons are registered with
        // this listener.
        int end=MainActivity.RETURN_CANCEL;
        if(view==btnAccept) end=MainActivity.RETURN_ACCEPT;
        setResult(end);
        finish();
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
