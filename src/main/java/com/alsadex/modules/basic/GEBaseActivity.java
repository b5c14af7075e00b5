package com.alsadex.modules.basic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

public abstract class GEBaseActivity extends AppCompatActivity {

    /**
     * The drawable that suits the action bar's theme: the light one on a light theme, else the dark
     * one.
     */
    public Drawable getThemedDrawable(int darkRes, int lightRes) {
        ActionBar actionBar = getSupportActionBar();
        Context context = actionBar != null ? actionBar.getThemedContext() : this;
        TypedValue value = new TypedValue();
        boolean light = context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true)
                && value.data != 0;
        return ContextCompat.getDrawable(this, light ? lightRes : darkRes);
    }
}
