package com.quavoto.ads.common;

public final class R {

    /**
     * xml id.
     */
    public static final class xml {

        public static final int network_security_config = 2131623941;
        public static final int bd_file_paths = 2131623936;
        public static final int tomato_file_path = 2131623946;
        public static final int network_config = 2131623940;
    }

    /**
     * string id.
     */
    public static final class string {

        public static final int app_name = 2130837504;

        public static final int tomato_protocol = 2130837596;

    }
}
