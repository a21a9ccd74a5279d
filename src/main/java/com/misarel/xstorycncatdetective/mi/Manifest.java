/*
 * Exposes one permission name as a compile-time string constant, nested under permission.
 */
package com.misarel.xstorycncatdetective.mi;

final public class Manifest {
    final public static class permission{
        public final static String MIPUSH_RECEIVE = "com.misarel.xstorycncatdetective.mi.permission.MIPUSH_RECEIVE";
    }

}
