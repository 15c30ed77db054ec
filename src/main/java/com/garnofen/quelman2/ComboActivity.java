/*
 * Pick-one dialog screen. It builds one touchable row for each non-null string in the STRINGS
 * extra, under a CAPTION title, and ends with the tapped row's array index as the result code.
 * Cancel, the back key or a click matching no row ends it with MainActivity.RETURN_NONE. Rows
 * change colour on press through onTouch, and the click then goes on to onClick.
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

public class ComboActivity extends Activity  implements View.OnTouchListener, View.OnClickListener {

    /**
     * Kept parallel to stringsArray: slot i holds the row built for string i, or null where that
     * string was null, so an index found here is also the index of the chosen string.
     */
    private LinearLayout[] 		layouts=null;
    private Button 				btnCancel=null;
    private String 				caption=null;
    private String[] 			stringsArray=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_combo);
        // Guarded so that a platform lacking setFinishOnTouchOutside does not crash the screen;
        // where the method exists, a tap outside the dialog does not close it.
        try {
            setFinishOnTouchOutside(false);
        } catch (NoSuchMethodError ex) {}


        // STRINGS must be present, because its length sizes layouts below and a missing extra
        // throws there.
        stringsArray = getIntent().getStringArrayExtra("STRINGS");
        caption = getIntent().getStringExtra("CAPTION");

        LinearLayout comboSurface = findViewById(R.id.comboSurface);
        TextView comboCaption =findViewById(R.id.comboCaption);
        comboCaption.setText(caption);
        layouts=new LinearLayout[stringsArray.length];
        for(int cont1=0;cont1<stringsArray.length;cont1++) {
            if(stringsArray[cont1]!=null) {
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.combo_option,comboSurface,true);
                // Each inflation adds a row with the same ids, and findViewById returns the first
                // match. The row and its text therefore get id 0 after they are wired, so the next
                // pass finds the newly added row instead of this one.
                layouts[cont1]=findViewById(R.id.layoutOption);
                layouts[cont1].setOnTouchListener(this);
                layouts[cont1].setOnClickListener(this);
                layouts[cont1].setId(0);
                TextView layoutOptionText =findViewById(R.id.layoutOptionText);
                layoutOptionText.setText(stringsArray[cont1]);
                layoutOptionText.setId(0);
            } else {
                layouts[cont1]=null;
            }
        }

        btnCancel=findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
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
        // Returning false leaves the event unconsumed, so the click listener still runs.
        return false;
    }

    @Override
    public void onClick(View view) {
        int end=MainActivity.RETURN_NONE;
        // The cancel button matches no row, so it leaves end at RETURN_NONE.
        for(int cont1=0;cont1<stringsArray.length;cont1++) {
            // The result code is the row index; for example, tapping the row built from
            // stringsArray[2] returns 2, and a null entry has no row that could match.
            if(view==layouts[cont1]) end=cont1;
        }
        setResult(end);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean res=true;
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            setResult(MainActivity.RETURN_NONE);
            finish();
        } else res=super.onKeyDown(keyCode, event);
        return res;
    }

}
