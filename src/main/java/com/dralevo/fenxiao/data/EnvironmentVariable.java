package com.dralevo.fenxiao.data;

import com.dralevo.core.data.Constants;

/**
 * The one setting that points the app at its server: the system property fenxiao.server (for
 * example http://127.0.0.1:PORT/), default Constants.domin. UrlConstants (the Volley layer),
 * RetrofitClient (PREFIX) and Qiniu's upload host in UserApi all follow it.
 */
public class EnvironmentVariable {

    public static final String SERVER = System.getProperty("fenxiao.server", Constants.domin);

    /**
     * Base of the Retrofit services, without a trailing "/": the repositories' urlPaths start with one.
     */
    public static final String PREFIX = SERVER.replaceAll("/+$", "");
}
