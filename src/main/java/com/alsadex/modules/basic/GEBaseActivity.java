package com.alsadex.modules.basic;

import android.support.v7.app.AppCompatActivity;

public abstract class GEBaseActivity extends AppCompatActivity {
}
