/*
 * Base activity that registers views, looked up by id, with itself as click listener and can add a
 * shared touch-dimming effect. Subclasses override onClick to handle the clicks.
 */
package com.dravetix.bboptv.app.helper.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class CustomActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * It keeps no fields, so one instance serves every view.
     */
    public static final TouchEffect TOUCH = new TouchEffect();



    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    public View setTouchNClick(int id) {
        View v = setClick(id);
        v.setOnTouchListener(TOUCH);
        return v;
    }

    public View setClick(int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v){
    }
}
