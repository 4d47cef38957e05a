/*
 * Slaughterhouse record. It implements Serializable, so it can travel in a Bundle or Intent extra;
 * every field must stay serializable, and all of them are String, int or boolean.
 */
package com.welvinex.app.tzxmdb.bean;

import java.io.Serializable;

public class StoresBean implements Serializable {

    public String address;
    public String headSculpture;
    public String id;
    public String slaughterhouseId;
    public String slaughterhouseName;
    public String signId;
    public String slaughterhousePhone;
    public String administrativeCode;
    public String uniformSocialCreditCode;
    public String mapCode;
    public int status;
    public boolean fileStatus;
    public boolean administrativeFileStatus;
    public boolean defaultHouse;  // 是否为默认屠宰场
}
