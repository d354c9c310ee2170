package com.zenvazo.gcmframwork;

public class GCM_Config {

    public static final String BASE_URL = "http://api.example/";
    /**
     * Passed to Api_web.get with the email, gcm_id and app_type parameters.
     */
    public static final String REGISTRATION_URL = "registerGCM.php";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    //Unique identifier for your project's app in Database
    public static final String APP_TYPE = "wmshoot";

}
