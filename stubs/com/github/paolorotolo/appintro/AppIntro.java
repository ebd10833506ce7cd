/*
 * Stand-in for the AppIntro library (com.github.paolorotolo.appintro), which no reachable registry
 * serves: a small working replacement with only the members that IntroActivity calls or overrides.
 * Its screen is built in code: a ViewPager over the added slides, a thin separator line, and a
 * bottom bar with a Skip button and a Next button that reads Done on the last slide.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout bar;
    private View separator;
    private Button skipButton;
    private Button nextButton;
    private int current;
    private boolean vibrate;
    private int vibrateIntensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pager = new ViewPager(this);
        pager.setId(ViewCompat.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = slides.get(current);
                current = position;
                showProgress();
                onSlideChanged(old, slides.get(position));
            }
        });

        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press();
                onSkipPressed(slides.get(current));
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press();
                if (current == slides.size() - 1) {
                    onDonePressed(slides.get(current));
                } else {
                    pager.setCurrentItem(current + 1);
                }
            }
        });

        bar = new LinearLayout(this);
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, -2, 1));
        separator = new View(this);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        screen.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        screen.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(screen);
        showProgress();
    }

    /**
     * Only the Next button's label follows the slide here; AppIntro also shows a row of indicator
     * dots.
     */
    private void showProgress() {
        nextButton.setText(current == slides.size() - 1 ? "Done" : "Next");
    }

    private void press() {
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        showProgress();
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        nextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int milliseconds) {
        vibrateIntensity = milliseconds;
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
