/*
 * Web-service user id, user name and password placed in MediktorConfig.
 */
package com.syrelio;

class MediktorConstants {

    public final static String wsUsrId = "YOUR_WS_USER_ID";
    public final static String wsUsr = "YOUR_WS_USER";
    public final static String wsPwd = "YOUR_WS_PASSWORD";

}
