package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTest extends EditScreen {
    @Test
    public void contentTakesThePhotosRatio() throws Exception {
        open(400, 200, Color.GREEN);
        RelativeLayout container = (RelativeLayout) find(R.id.rlContainer);
        RelativeLayout content = (RelativeLayout) find(R.id.rlContent);
        assertEquals(container.getWidth(), content.getWidth());
        assertEquals(container.getWidth() / 2, content.getHeight());
    }
}
