package com.solnetia.ledcenter3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnetia.ledcenter3.interact.MainActivity;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.LoginStandIn;
import com.solnetia.standin.RelayStandIn;
import com.solnetia.standin.WeatherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The app's start (README: mvn -B -q test -Dtest=StartTest): MyApplication and the launcher MainActivity under
 * Robolectric, with the stand-ins it talks to running on this machine. What the first screen shows is saved to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        try (CardStandIn card = new CardStandIn("0011223344aa", new File("target/card")).start();
             RelayStandIn relay = new RelayStandIn(RelayStandIn.PORT).addCard(card, "LED");
             WeatherStandIn weather = new WeatherStandIn(18088);
             LoginStandIn login = new LoginStandIn(18091)) {
            MainActivity activity = AppDriver.start();
            assertTrue(activity.findViewById(R.id.tv_screen).isSelected());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
