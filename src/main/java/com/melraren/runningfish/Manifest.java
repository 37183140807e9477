package com.melraren.runningfish;

public final class Manifest {
    public static final class permission {
        /** 个推SDK使用的以包名区分的权限 */
        public static final String runningfish = "getui.permission.GetuiService.com.melraren.runningfish";
    }
}
