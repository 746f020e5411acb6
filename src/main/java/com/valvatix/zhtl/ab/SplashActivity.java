/*
 * Shows a splash image that fades in over 500 ms, holds for one second, fades to 0.1 alpha over
 * 500 ms, then opens chinarailway. Each fade starts from the previous fade's end listener, so the
 * steps run strictly in order, about two seconds in all.
 */
package com.valvatix.zhtl.ab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SplashActivity extends Activity {

    private View imgX7Splash = null;
    private View imgYqbSplash = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqb_splash);
        imgYqbSplash = findViewById(R.id.yqb_img);
        // Starting fully transparent makes the first animation a visible fade-in.
        imgYqbSplash.setAlpha(0.0f);
        imgYqbSplash.animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view keeps one animator, so this listener replaces the fade-in listener.
                imgYqbSplash.animate().setStartDelay(1000).alpha(0.1f).setDuration(500).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The animator keeps its listener for later animations, so
                                // clearing it stops onSplashStop from firing again.
                                imgYqbSplash.animate().setListener(null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSplashStop();
                                    }
                                });
                            }
                        });
            }
        });
    }

    public void onSplashStop() {
        startActivity(new Intent(this, chinarailway.class));
        // Finishing takes the splash off the back stack, so Back does not return to it.
        finish();
    }

}
