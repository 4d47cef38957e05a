/*
 * Holds a user record and a type string.
 */
package com.welvinex.app.tzxmdb.bean;

public class UserBean {

    public User user;
    public String type;

    /**
     * User is a non-static inner class, so creating one outside UserBean needs an enclosing
     * UserBean instance. All of its fields, including numeric-looking ids, are strings.
     */
    public class User {
        public String id;
        public String administrativeCode;
        public String slaughterhouseId;
        public String userName;
        public String phone;
        public String token;
        public String pwd;
        public String initiative;
        public String url;
        public String roleId;
        public String personnelId;
        public String personnelName;
        public String personnelType;
        public String administrativeName;
        public String slaughterhouseName;
        public String supervisionRoleId;
        public String enterpriseType;
        public String openId;
        public String grade;
        public String cityCode;
        public String deptId;
        public String deptName;
    }
}
