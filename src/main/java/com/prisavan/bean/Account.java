/*
 * Holds the logged-in user. The uid, session id and username are read-only here, while nickname,
 * sex, icon, level, validay and address can be changed in place after login.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 登录账户，由登录接口 /userInfo/applogin 的返回解析，App.saveAccount 以 Gson JSON 保存
 */
public class Account implements Serializable {
    private String uid;
    private String sessionid;
    private String username;
    private String nickname;
    private String sex;
    private String icon;
    private String level;
    private String validay;
    private String address;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * nickname is the only field with both a getter and a setter; the other setters write fields
     * that have no getter in this class.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
