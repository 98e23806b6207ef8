/** Stand-in for the account service's YFUser: one account, with its social type and user info. */
package com.zenratra.auth.m;

public class YFUser {
    private final String userid;
    private final SType stype;
    private final String name;
    private final String email;
    private final String photoUrl;

    public YFUser(String userid, SType stype, String name, String email, String photoUrl) {
        this.userid = userid;
        this.stype = stype;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUserid() {
        return userid;
    }

    public SType getStype() {
        return stype;
    }

    @Override
    public String toString() {
        return "YFUser{userid=" + userid + ", stype=" + stype + ", name=" + name + ", email=" + email
                + ", photoUrl=" + photoUrl + "}";
    }
}
