package belriza.videobackgroundchanger.splashdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: opens Home; when Home is left by back, opens the exit screen and finishes.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean returnedFromHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromHome) {
            returnedFromHome = false;
            startActivity(new Intent(this, BackActivity.class));
            finish();
        }
    }
}
