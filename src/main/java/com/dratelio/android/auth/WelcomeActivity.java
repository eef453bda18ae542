/*
 * An activity that only inflates the welcome layout when it is created and has no state or
 * behavior of its own.
 */
package com.dratelio.android.auth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.R;

/**
 * The signed-out screen.
 */
public class WelcomeActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
  }
}
