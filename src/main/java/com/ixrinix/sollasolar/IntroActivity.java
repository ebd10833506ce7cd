/*
 * Shows a five-page introduction built from layout fragments, with skip and done buttons and a
 * short vibration on paging. Only the done button stores the firstStart flag in the MyPreference
 * store, which MainActivity checks on each launch. Skipping closes the intro without storing it,
 * so the intro is started again on the next launch.
 */
package com.ixrinix.sollasolar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(LayoutFragment.newInstance(R.layout.app_intro1));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro2));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro3));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro4));
        addSlide(LayoutFragment.newInstance(R.layout.app_intro5));

        setBarColor(getResources().getColor(R.color.colorPrimary));
        setSeparatorColor(getResources().getColor(R.color.colorPrimary));


        showSkipButton(true);
        setProgressButtonEnabled(true);

        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same preference file and key that MainActivity.onCreate reads; apply writes the change
        // asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstStart", true);
        editor.apply();
        // Closing the intro returns to MainActivity, which started it.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
