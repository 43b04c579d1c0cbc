package com.quadavik;

import com.bellatro.client.android.entity.connect.LinkedInConnect;

/** Addresses the web screens compare page URLs with. */
public class Domain {
    /** Where LinkedIn sends the browser back after authorisation (the LinkedIn sign-in's callback). */
    public static String linkedin_redirect = LinkedInConnect.Constants.OAUTH_CALLBACK_URL;
}
