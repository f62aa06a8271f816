/*
 * Describes the signed-in user as mapped by Gson: names, email, numeric id, a server time string,
 * a role array and an online flag. Each role check walks the authorities array looking for one
 * RoleType. A null array counts as holding no roles, so such a user is not a dispatcher, driver,
 * repair shop or MDD.
 */
package com.peldetra.hexalitepa.vo;

import com.peldetra.hexalitepa.api.RoleType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OAuth2User implements Serializable{

    public OAuth2User(){}

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("userId")
    private long userId;

    @SerializedName("serverDateTime")
    private String serverDateTime;

    /**
     * May be null when the response carries no authorities; every role method guards against that.
     */
    @SerializedName("authorities")
    private RoleType[] authorities;

    /**
     * Whether the server counts the user as online (on duty); position reports are sent only then.
     */
    @SerializedName("online")
    private boolean online;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Exposes the userId field, which LoginSession.getUserId reads.
     */
    public long getId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isDispatcher() {
        if (authorities == null) {
            return false;
        }

        for (RoleType r : authorities) {
            if (r.equals(RoleType.DISPATCHER)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDriver() {
        if (authorities == null) {
            return false;
        }

        for (RoleType r : authorities) {
            if (r.equals(RoleType.DRIVER)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRepairShop() {
        if (authorities == null) {
            return false;
        }

        for (RoleType r : authorities) {
            if (r.equals(RoleType.REPAIR_SHOP)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMdd() {
        if (authorities == null) {
            return false;
        }

        for (RoleType r : authorities) {
            if (r.equals(RoleType.MDD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts entries only. It is true when exactly two roles are listed, whichever they are, and
     * false for null, one role or three roles.
     */
    public boolean hasAllAuthorities() {
        if (authorities == null) {
            return false;
        }

        return authorities.length == 2;
    }

}
