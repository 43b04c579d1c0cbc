package com.quadavik.app.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quadavik.Harness;
import com.quadavik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductEditActivityV2Test {

    StubServer server;

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        ProductTests.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void opens() throws Exception {
        ProductEditActivityV2 a = Robolectric.buildActivity(ProductEditActivityV2.class, new Intent()).setup().get();
        assertEquals(a.getString(R.string.text_publish_product), ((TextView) a.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.input_product_tel)).getText().toString());
    }
}
