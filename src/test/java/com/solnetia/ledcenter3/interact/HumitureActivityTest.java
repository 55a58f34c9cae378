/*
 * Opens the temperature and humidity screen from the control tab and checks the card's reading in
 * Celsius, Fahrenheit and relative humidity. It does this both directly and through the relay, and
 * also checks that a card without a sensor is reported.
 */
package com.solnetia.ledcenter3.interact;

import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Job 30: temperature and humidity. */
@RunWith(RobolectricTestRunner.class)
public class HumitureActivityTest extends ControlTestBase {

    private static String text(HumitureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void readsHumiture() {
        HumitureActivity activity = open(R.id.tv_humiture_mbc, HumitureActivity.class);
        // Fahrenheit is Celsius times 9/5 plus 32, shown whole: 23 gives 73.4, shown as 73.
        waitFor("the reading", () -> "23\u2103".equals(text(activity, R.id.tv_temperature_centigrade_value)));
        assertEquals("73\u2109", text(activity, R.id.tv_temperature_fahrenheit_value));
        assertEquals("45%RH", text(activity, R.id.tv_humidity_value));
        // New card values appear only after the header's refresh button is tapped; -5 gives -9 +
        // 32 = 23 in Fahrenheit.
        card.temperature = -5;
        card.humidity = 60;
        click(activity, R.id.btn_right_header);
        waitFor("the new reading", () -> "-5\u2103".equals(text(activity, R.id.tv_temperature_centigrade_value)));
        assertEquals("23\u2109", text(activity, R.id.tv_temperature_fahrenheit_value));
        assertEquals("60%RH", text(activity, R.id.tv_humidity_value));
    }

    @Test
    public void readsTemperatureAndHumidity() {
        readsHumiture();
    }

    @Test
    public void readsTemperatureAndHumidityThroughTheRelay() {
        // The same checks run with the connection going through the relay.
        useRelay("ops", "s3cret");
        readsHumiture();
    }

    @Test
    public void aCardWithoutSensorIsReported() {
        // Without a sensor, the screen shows the get_fail toast instead of values.
        card.sensor = false;
        HumitureActivity activity = open(R.id.tv_humiture_mbc, HumitureActivity.class);
        waitForToast(activity, R.string.get_fail);
    }
}
