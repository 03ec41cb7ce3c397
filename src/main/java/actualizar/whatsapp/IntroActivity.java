package actualizar.whatsapp;

import actualizar.whatsapp.fragments.BecomeBetaTesterSlide;
import actualizar.whatsapp.fragments.WelcomeSlide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

/**
 * First-launch intro: the welcome slide, then the become-beta-tester slide, whose policy keeps
 * the user there until they are a tester.
 */
public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new WelcomeSlide());
        addSlide(new BecomeBetaTesterSlide());
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }
}
