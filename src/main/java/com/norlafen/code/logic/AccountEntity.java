/*
 * Holds seven strings describing a third-party sign-in account: the platform type, one id field
 * per platform (qq, weixin, sina_blog), a union id, an access token and wdata. Each field has a
 * getter and a setter except type, which can only be set here. Every field stays null until it is
 * set.
 */
package com.norlafen.code.logic;

/**
 * The account a third-party sign-in returns, as the login request sends it.
 */
public class AccountEntity {
    private String type;
    private String qq;
    private String weixin;
    private String sina_blog;
    private String unionid;
    private String access_token;
    private String wdata;

    public void setType(String type) {
        this.type = type;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getSina_blog() {
        return sina_blog;
    }

    public void setSina_blog(String sina_blog) {
        this.sina_blog = sina_blog;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getWdata() {
        return wdata;
    }

    public void setWdata(String wdata) {
        this.wdata = wdata;
    }
}
